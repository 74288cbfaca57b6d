/*
 * Screen shown after a network retry fails. It registers with ActivityManager, shows a long toast
 * in the center of the screen, and after 3000 ms calls continuePlay on the singleton's callback.
 * That call begins with ActivityManager.INSTANCE.clear(), which covers this activity too.
 */
package com.velnelia.opalyer.antiaddictionkit;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import com.velnelia.opalyer.antiaddictionkit.util.ActivityManager;
import com.velnelia.opalyer.antiaddictionkit.util.Func0;
import com.velnelia.opalyer.antiaddictionkit.util.ThreadSwitchHelper;

public class WhiteCrashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered so that the ActivityManager clear in continuePlay includes this activity.
        ActivityManager.INSTANCE.add(this);

        final Toast toast = Toast.makeText(this,"网络异常,重试失败", Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);//屏幕中央
        toast.show();

        //3秒后继续游戏
        ThreadSwitchHelper.getInstance().doOnUiThread(new Func0() {
            @Override
            public void call() {
                // Posted to the UI thread with a 3000 ms delay, so the toast is visible before
                // play resumes.
                CgAntiAddiction.getInstance().getCallback().continuePlay();
            }
        }, 3000L);
    }
}
