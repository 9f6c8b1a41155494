package helpers;

/** Text colours of the current theme used by the more-info screen. */
public final class ThemeColors {
    public final int primary;
    public final int title;
    public final int secondary;
    public final int accent;

    public ThemeColors(int primary, int title, int secondary, int accent) {
        this.primary = primary;
        this.title = title;
        this.secondary = secondary;
        this.accent = accent;
    }
}
