package com.velnelia.opalyer.antiaddictionkit;

import android.app.Activity;
import android.graphics.Color;
import android.widget.TextView;

import com.hhcoco.wangliang.mylibrary.R;

/**
 * 防沉迷页面的基类
 */
public class BaseActivity extends Activity {

    /**
     * Time of the last accepted click (elapsedRealtime), used to drop repeated clicks.
     */
    protected long lastClick = 0;

    /**
     * Colours a field's tip red on error, back to the hint colour otherwise.
     */
    public void changeTipsColor(TextView tip, boolean error) {
        tip.setTextColor(error ? Color.RED : getResources().getColor(R.color.hint));
    }
}
