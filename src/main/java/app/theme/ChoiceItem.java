package app.theme;

/**
 * One row of a selector dialog: id (also value) names the choice, color is its swatch colour or
 * null, selected marks the current choice.
 */
public final class ChoiceItem {
    public final String id;
    public final String value;
    public final String label;
    public final Integer color;
    public final boolean selected;

    public ChoiceItem(String id, String label, Integer color, boolean selected) {
        this.id = id;
        this.value = id;
        this.label = label;
        this.color = color;
        this.selected = selected;
    }
}
