// Stand-in (stubs/shapeview): the ShapeView library's layout, not on Maven Central; see README.
package com.hjq.shape.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.hjq.shape.R;

/**
 * Stand-in for the ShapeView library's ShapeLinearLayout (not served on Maven Central): a LinearLayout
 * whose background is a rounded rectangle built from the shape_radius, shape_solidColor,
 * shape_strokeColor and shape_strokeSize attributes the layouts use.
 */
public class ShapeLinearLayout extends LinearLayout {

    public ShapeLinearLayout(Context context) {
        this(context, null);
    }

    public ShapeLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShapeLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ShapeView);
        if (array.hasValue(R.styleable.ShapeView_shape_solidColor)
                || array.hasValue(R.styleable.ShapeView_shape_strokeColor)) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setCornerRadius(array.getDimension(R.styleable.ShapeView_shape_radius, 0f));
            drawable.setColor(array.getColor(R.styleable.ShapeView_shape_solidColor, Color.TRANSPARENT));
            int strokeSize = array.getDimensionPixelSize(R.styleable.ShapeView_shape_strokeSize, 0);
            if (strokeSize > 0) {
                drawable.setStroke(strokeSize, array.getColor(R.styleable.ShapeView_shape_strokeColor, Color.TRANSPARENT));
            }
            setBackground(drawable);
        }
        array.recycle();
    }
}
