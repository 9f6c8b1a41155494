package app.epg;

/**
 * One row of a settings choice list (buffer preset, stream format): value is what gets stored,
 * label/subtitle/badge are shown, selected marks the current value. ContentAdapter mode 1 and
 * OptionListAdapter kind 0 bind it; a ResultCallback receives the picked row.
 */
public final class PresetOption {
    public final String value;
    public final String label;
    public final String subtitle;
    public final String badge;
    public boolean selected;

    public PresetOption(String value, String label, String subtitle, String badge, boolean selected) {
        this.value = value;
        this.label = label;
        this.subtitle = subtitle;
        this.badge = badge;
        this.selected = selected;
    }
}
