/*
 * Stand-in for the R class of the ShapeView library (com.hjq.shape), which Maven Central does not serve.
 * Its ShapeView styleable is declared in res/values/rest_shape_view.xml; like a library R class, each field
 * takes the value aapt gives the app's R.
 */
package com.hjq.shape;

public final class R {
    public static final class styleable {
        public static final int[] ShapeView = com.lanvilia.alone.R.styleable.ShapeView;
        public static final int ShapeView_shape_width = com.lanvilia.alone.R.styleable.ShapeView_shape_width;
        public static final int ShapeView_shape_height = com.lanvilia.alone.R.styleable.ShapeView_shape_height;
        public static final int ShapeView_shape_type = com.lanvilia.alone.R.styleable.ShapeView_shape_type;
        public static final int ShapeView_shape_radiusInTopStart = com.lanvilia.alone.R.styleable.ShapeView_shape_radiusInTopStart;
        public static final int ShapeView_shape_radiusInTopLeft = com.lanvilia.alone.R.styleable.ShapeView_shape_radiusInTopLeft;
        public static final int ShapeView_shape_radiusInTopRight = com.lanvilia.alone.R.styleable.ShapeView_shape_radiusInTopRight;
        public static final int ShapeView_shape_radiusInTopEnd = com.lanvilia.alone.R.styleable.ShapeView_shape_radiusInTopEnd;
        public static final int ShapeView_shape_radiusInBottomStart = com.lanvilia.alone.R.styleable.ShapeView_shape_radiusInBottomStart;
        public static final int ShapeView_shape_radiusInBottomLeft = com.lanvilia.alone.R.styleable.ShapeView_shape_radiusInBottomLeft;
        public static final int ShapeView_shape_radiusInBottomRight = com.lanvilia.alone.R.styleable.ShapeView_shape_radiusInBottomRight;
        public static final int ShapeView_shape_radiusInBottomEnd = com.lanvilia.alone.R.styleable.ShapeView_shape_radiusInBottomEnd;
        public static final int ShapeView_shape_radius = com.lanvilia.alone.R.styleable.ShapeView_shape_radius;
        public static final int ShapeView_shape_solidColor = com.lanvilia.alone.R.styleable.ShapeView_shape_solidColor;
        public static final int ShapeView_shape_solidPressedColor = com.lanvilia.alone.R.styleable.ShapeView_shape_solidPressedColor;
        public static final int ShapeView_shape_solidFocusedColor = com.lanvilia.alone.R.styleable.ShapeView_shape_solidFocusedColor;
        public static final int ShapeView_shape_solidSelectedColor = com.lanvilia.alone.R.styleable.ShapeView_shape_solidSelectedColor;
        public static final int ShapeView_shape_solidDisabledColor = com.lanvilia.alone.R.styleable.ShapeView_shape_solidDisabledColor;
        public static final int ShapeView_shape_solidGradientStartColor = com.lanvilia.alone.R.styleable.ShapeView_shape_solidGradientStartColor;
        public static final int ShapeView_shape_solidGradientCenterColor = com.lanvilia.alone.R.styleable.ShapeView_shape_solidGradientCenterColor;
        public static final int ShapeView_shape_solidGradientEndColor = com.lanvilia.alone.R.styleable.ShapeView_shape_solidGradientEndColor;
        public static final int ShapeView_shape_solidGradientOrientation = com.lanvilia.alone.R.styleable.ShapeView_shape_solidGradientOrientation;
        public static final int ShapeView_shape_solidGradientType = com.lanvilia.alone.R.styleable.ShapeView_shape_solidGradientType;
        public static final int ShapeView_shape_solidGradientCenterX = com.lanvilia.alone.R.styleable.ShapeView_shape_solidGradientCenterX;
        public static final int ShapeView_shape_solidGradientCenterY = com.lanvilia.alone.R.styleable.ShapeView_shape_solidGradientCenterY;
        public static final int ShapeView_shape_solidGradientRadius = com.lanvilia.alone.R.styleable.ShapeView_shape_solidGradientRadius;
        public static final int ShapeView_shape_strokeColor = com.lanvilia.alone.R.styleable.ShapeView_shape_strokeColor;
        public static final int ShapeView_shape_strokePressedColor = com.lanvilia.alone.R.styleable.ShapeView_shape_strokePressedColor;
        public static final int ShapeView_shape_strokeFocusedColor = com.lanvilia.alone.R.styleable.ShapeView_shape_strokeFocusedColor;
        public static final int ShapeView_shape_strokeSelectedColor = com.lanvilia.alone.R.styleable.ShapeView_shape_strokeSelectedColor;
        public static final int ShapeView_shape_strokeDisabledColor = com.lanvilia.alone.R.styleable.ShapeView_shape_strokeDisabledColor;
        public static final int ShapeView_shape_strokeGradientStartColor = com.lanvilia.alone.R.styleable.ShapeView_shape_strokeGradientStartColor;
        public static final int ShapeView_shape_strokeGradientCenterColor = com.lanvilia.alone.R.styleable.ShapeView_shape_strokeGradientCenterColor;
        public static final int ShapeView_shape_strokeGradientColor = com.lanvilia.alone.R.styleable.ShapeView_shape_strokeGradientColor;
        public static final int ShapeView_shape_strokeGradientOrientation = com.lanvilia.alone.R.styleable.ShapeView_shape_strokeGradientOrientation;
        public static final int ShapeView_shape_strokeSize = com.lanvilia.alone.R.styleable.ShapeView_shape_strokeSize;
        public static final int ShapeView_shape_strokeDashSize = com.lanvilia.alone.R.styleable.ShapeView_shape_strokeDashSize;
        public static final int ShapeView_shape_strokeDashGap = com.lanvilia.alone.R.styleable.ShapeView_shape_strokeDashGap;
        public static final int ShapeView_shape_shadowOffsetY = com.lanvilia.alone.R.styleable.ShapeView_shape_shadowOffsetY;
        public static final int ShapeView_shape_shadowOffsetX = com.lanvilia.alone.R.styleable.ShapeView_shape_shadowOffsetX;
        public static final int ShapeView_shape_shadowColor = com.lanvilia.alone.R.styleable.ShapeView_shape_shadowColor;
        public static final int ShapeView_shape_shadowSize = com.lanvilia.alone.R.styleable.ShapeView_shape_shadowSize;
        public static final int ShapeView_shape_ringThicknessRatio = com.lanvilia.alone.R.styleable.ShapeView_shape_ringThicknessRatio;
        public static final int ShapeView_shape_ringInnerRadiusSize = com.lanvilia.alone.R.styleable.ShapeView_shape_ringInnerRadiusSize;
        public static final int ShapeView_shape_ringInnerRadiusRatio = com.lanvilia.alone.R.styleable.ShapeView_shape_ringInnerRadiusRatio;
        public static final int ShapeView_shape_ringThicknessSize = com.lanvilia.alone.R.styleable.ShapeView_shape_ringThicknessSize;
        public static final int ShapeView_shape_lineGravity = com.lanvilia.alone.R.styleable.ShapeView_shape_lineGravity;
    }
}
