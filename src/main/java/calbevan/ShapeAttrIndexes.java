/*
 * Gives, for each ShapeAttrProvider getter, the index of the matching ShapeView attribute in the
 * library's generated R.styleable arrays. Every getter returns one R.styleable constant directly
 * except getStrokeCheckedColorIndex and getSolidCheckedColorIndex, which ask ShapeAttrDefaults and
 * pass this provider, so their results depend on that class. The class holds no state, so a single
 * instance can be shared by any number of views.
 */
package calbevan;

import com.hjq.shape.R;

/**
 *    desc   : ShapeView 属性实现类
 */
public final class ShapeAttrIndexes implements ShapeAttrProvider {
    @Override
    public int getShapeWidthIndex() {
        // R.styleable.ShapeView_ values are positions inside the ShapeView attribute array, not
        // resource ids. They are only meaningful when indexing a TypedArray obtained for that
        // styleable.
        return R.styleable.ShapeView_shape_width;
    }

    @Override
    public int getShapeHeightIndex() {
        return R.styleable.ShapeView_shape_height;
    }

    @Override
    public int getShapeTypeIndex() {
        return R.styleable.ShapeView_shape_type;
    }

    @Override
    public int getStrokeCheckedColorIndex() {
        // No R constant is read here. The index comes from ShapeAttrDefaults, which receives this
        // provider as its argument.
        return ShapeAttrDefaults.getStrokeCheckedColorIndex(this);
    }

    @Override
    public int getSolidCheckedColorIndex() {
        // Like the checked stroke color, this index comes from ShapeAttrDefaults rather than a
        // direct R constant.
        return ShapeAttrDefaults.getSolidCheckedColorIndex(this);
    }

    @Override
    public int getRadiusInTopStartIndex() {
        // The start and end corner getters sit beside the left and right ones. Each returns its
        // own attribute index, so the two forms are read from separate attributes.
        return R.styleable.ShapeView_shape_radiusInTopStart;
    }

    @Override
    public int getRadiusInTopLeftIndex() {
        return R.styleable.ShapeView_shape_radiusInTopLeft;
    }

    @Override
    public int getRadiusInTopRightIndex() {
        return R.styleable.ShapeView_shape_radiusInTopRight;
    }

    @Override
    public int getRadiusInTopEndIndex() {
        return R.styleable.ShapeView_shape_radiusInTopEnd;
    }

    @Override
    public int getRadiusInBottomStartIndex() {
        return R.styleable.ShapeView_shape_radiusInBottomStart;
    }

    @Override
    public int getRadiusInBottomLeftIndex() {
        return R.styleable.ShapeView_shape_radiusInBottomLeft;
    }

    @Override
    public int getRadiusInBottomRightIndex() {
        return R.styleable.ShapeView_shape_radiusInBottomRight;
    }

    @Override
    public int getRadiusInBottomEndIndex() {
        return R.styleable.ShapeView_shape_radiusInBottomEnd;
    }

    @Override
    public int getRadiusIndex() {
        // The single all-corner radius has its own index, separate from the eight per-corner
        // indexes above.
        return R.styleable.ShapeView_shape_radius;
    }

    @Override
    public int getSolidColorIndex() {
        return R.styleable.ShapeView_shape_solidColor;
    }

    /**
     * The pressed, focused, selected and disabled solid colors each map to a distinct attribute.
     * Changing one constant affects only the state it names.
     */
    @Override
    public int getSolidPressedColorIndex() {
        return R.styleable.ShapeView_shape_solidPressedColor;
    }

    @Override
    public int getSolidFocusedColorIndex() {
        return R.styleable.ShapeView_shape_solidFocusedColor;
    }

    @Override
    public int getSolidSelectedColorIndex() {
        return R.styleable.ShapeView_shape_solidSelectedColor;
    }

    @Override
    public int getSolidDisabledColorIndex() {
        return R.styleable.ShapeView_shape_solidDisabledColor;
    }

    /**
     * The solid gradient is described by start, center and end colors plus orientation, type,
     * center X, center Y and radius. Each of these maps to its own attribute.
     */
    @Override
    public int getSolidGradientStartColorIndex() {
        return R.styleable.ShapeView_shape_solidGradientStartColor;
    }

    @Override
    public int getSolidGradientCenterColorIndex() {
        return R.styleable.ShapeView_shape_solidGradientCenterColor;
    }

    @Override
    public int getSolidGradientEndColorIndex() {
        return R.styleable.ShapeView_shape_solidGradientEndColor;
    }

    @Override
    public int getSolidGradientOrientationIndex() {
        return R.styleable.ShapeView_shape_solidGradientOrientation;
    }

    @Override
    public int getSolidGradientTypeIndex() {
        return R.styleable.ShapeView_shape_solidGradientType;
    }

    @Override
    public int getSolidGradientCenterXIndex() {
        return R.styleable.ShapeView_shape_solidGradientCenterX;
    }

    @Override
    public int getSolidGradientCenterYIndex() {
        return R.styleable.ShapeView_shape_solidGradientCenterY;
    }

    @Override
    public int getSolidGradientRadiusIndex() {
        return R.styleable.ShapeView_shape_solidGradientRadius;
    }

    @Override
    public int getStrokeColorIndex() {
        return R.styleable.ShapeView_shape_strokeColor;
    }

    /**
     * The stroke state colors mirror the solid ones, each returning its own index.
     */
    @Override
    public int getStrokePressedColorIndex() {
        return R.styleable.ShapeView_shape_strokePressedColor;
    }

    @Override
    public int getStrokeFocusedColorIndex() {
        return R.styleable.ShapeView_shape_strokeFocusedColor;
    }

    @Override
    public int getStrokeSelectedColorIndex() {
        return R.styleable.ShapeView_shape_strokeSelectedColor;
    }

    @Override
    public int getStrokeDisabledColorIndex() {
        return R.styleable.ShapeView_shape_strokeDisabledColor;
    }

    @Override
    public int getStrokeGradientStartColorIndex() {
        return R.styleable.ShapeView_shape_strokeGradientStartColor;
    }

    @Override
    public int getStrokeGradientCenterColorIndex() {
        return R.styleable.ShapeView_shape_strokeGradientCenterColor;
    }

    @Override
    public int getStrokeGradientColorIndex() {
        return R.styleable.ShapeView_shape_strokeGradientColor;
    }

    @Override
    public int getStrokeGradientOrientationIndex() {
        return R.styleable.ShapeView_shape_strokeGradientOrientation;
    }

    /**
     * Stroke size, dash size and dash gap are three separate attributes. A layout can set the
     * stroke width without defining a dash.
     */
    @Override
    public int getStrokeSizeIndex() {
        return R.styleable.ShapeView_shape_strokeSize;
    }

    @Override
    public int getStrokeDashSizeIndex() {
        return R.styleable.ShapeView_shape_strokeDashSize;
    }

    @Override
    public int getStrokeDashGapIndex() {
        return R.styleable.ShapeView_shape_strokeDashGap;
    }

    /**
     * The Y offset getter comes before the X offset getter. Each still returns its own attribute,
     * so the order of the methods has no effect.
     */
    @Override
    public int getShadowOffsetYIndex() {
        return R.styleable.ShapeView_shape_shadowOffsetY;
    }

    @Override
    public int getShadowOffsetXIndex() {
        return R.styleable.ShapeView_shape_shadowOffsetX;
    }

    @Override
    public int getShadowColorIndex() {
        return R.styleable.ShapeView_shape_shadowColor;
    }

    @Override
    public int getShadowSizeIndex() {
        return R.styleable.ShapeView_shape_shadowSize;
    }

    /**
     * Ring thickness and inner radius each have both a ratio index and a size index, so four ring
     * attributes are looked up independently.
     */
    @Override
    public int getRingThicknessRatioIndex() {
        return R.styleable.ShapeView_shape_ringThicknessRatio;
    }

    @Override
    public int getRingInnerRadiusSizeIndex() {
        return R.styleable.ShapeView_shape_ringInnerRadiusSize;
    }

    @Override
    public int getRingInnerRadiusRatioIndex() {
        return R.styleable.ShapeView_shape_ringInnerRadiusRatio;
    }

    @Override
    public int getRingThicknessSizeIndex() {
        return R.styleable.ShapeView_shape_ringThicknessSize;
    }

    /**
     * Line gravity is the last index this provider maps.
     */
    @Override
    public int getLineGravityIndex() {
        return R.styleable.ShapeView_shape_lineGravity;
    }
}
