/*
 * Caps a ScrollView's height. The constructor reads scroll_view_maxHeight from the layout
 * attributes, defaulting to half the screen height, and onMeasure measures against that cap.
 */
package com.velnelia.opalyer.antiaddictionkit.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.hhcoco.wangliang.mylibrary.R;
import com.velnelia.opalyer.antiaddictionkit.util.ScreenUtils;

public class MaxHeightScrollView extends ScrollView {

    private final int maxHeight;

    public MaxHeightScrollView(Context context) {
        this(context, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is replaced by AT_MOST maxHeight, so content taller than the
        // cap scrolls rather than growing the view.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightScrollView);
        // The value is read as a pixel size. For example, on a screen 1920 pixels tall the default
        // is 960.
        maxHeight = (int)a.getDimensionPixelSize(R.styleable.MaxHeightScrollView_scroll_view_maxHeight, (int) (ScreenUtils.getScreenHeight(context) * 0.5));
        // Returns the TypedArray for reuse, so it must not be read after this call.
        a.recycle();
    }

}
