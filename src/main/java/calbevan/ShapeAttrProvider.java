/*
 * Lets shared shape-drawing code read attributes from any view's own styleable array: each getter
 * returns the position of one attribute in that array. ShapeAttrDefaults supplies the
 * checked-colour indexes by reusing the selected ones for providers that have none of their own.
 */
package calbevan;

/**
 * Indexes into a shape view's styleable array, one getter per attribute. ShapeAttrIndexes gives the
 * ShapeView values.
 */
public interface ShapeAttrProvider {

    int getShapeWidthIndex();

    int getShapeHeightIndex();

    int getShapeTypeIndex();

    /**
     * ShapeAttrDefaults answers this with getStrokeSelectedColorIndex for providers that have no
     * checked entry.
     */
    int getStrokeCheckedColorIndex();

    /**
     * The ShapeAttrDefaults fallback returns getSolidSelectedColorIndex.
     */
    int getSolidCheckedColorIndex();

    /**
     * The Start/End and Left/Right corner variants are separate attributes, each with its own
     * index.
     */
    int getRadiusInTopStartIndex();

    int getRadiusInTopLeftIndex();

    int getRadiusInTopRightIndex();

    int getRadiusInTopEndIndex();

    int getRadiusInBottomStartIndex();

    int getRadiusInBottomLeftIndex();

    int getRadiusInBottomRightIndex();

    int getRadiusInBottomEndIndex();

    /**
     * A single radius, separate from the per-corner indexes.
     */
    int getRadiusIndex();

    int getSolidColorIndex();

    int getSolidPressedColorIndex();

    int getSolidFocusedColorIndex();

    int getSolidSelectedColorIndex();

    int getSolidDisabledColorIndex();

    int getSolidGradientStartColorIndex();

    int getSolidGradientCenterColorIndex();

    int getSolidGradientEndColorIndex();

    int getSolidGradientOrientationIndex();

    int getSolidGradientTypeIndex();

    int getSolidGradientCenterXIndex();

    int getSolidGradientCenterYIndex();

    int getSolidGradientRadiusIndex();

    int getStrokeColorIndex();

    int getStrokePressedColorIndex();

    int getStrokeFocusedColorIndex();

    int getStrokeSelectedColorIndex();

    int getStrokeDisabledColorIndex();

    int getStrokeGradientStartColorIndex();

    int getStrokeGradientCenterColorIndex();

    int getStrokeGradientColorIndex();

    int getStrokeGradientOrientationIndex();

    int getStrokeSizeIndex();

    int getStrokeDashSizeIndex();

    int getStrokeDashGapIndex();

    int getShadowOffsetYIndex();

    int getShadowOffsetXIndex();

    int getShadowColorIndex();

    int getShadowSizeIndex();

    /**
     * The ring's thickness and its inner radius each have both a ratio index and a size index.
     */
    int getRingThicknessRatioIndex();

    int getRingInnerRadiusSizeIndex();

    int getRingInnerRadiusRatioIndex();

    int getRingThicknessSizeIndex();

    int getLineGravityIndex();
}
