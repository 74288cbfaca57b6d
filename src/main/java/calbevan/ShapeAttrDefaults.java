package calbevan;

/**
 * Index fallbacks for attributes a provider has no styleable entry of its own for.
 */
public final class ShapeAttrDefaults {
    private ShapeAttrDefaults() {
    }

    // The checked state is drawn with the selected-state colour.
    public static int getStrokeCheckedColorIndex(ShapeAttrProvider provider) {
        return provider.getStrokeSelectedColorIndex();
    }

    public static int getSolidCheckedColorIndex(ShapeAttrProvider provider) {
        return provider.getSolidSelectedColorIndex();
    }
}
