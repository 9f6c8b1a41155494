package app.epg;

/**
 * One section of the static side menu in its settings list: key names the section, hidden
 * whether the user hid it, toggleable whether it may be hidden, movable whether it may be
 * reordered (its reorder handle shows).
 */
public final class StaticMenuItem {
    public final String key;
    public final String title;
    public final String subtitle;
    public boolean hidden;
    public final boolean toggleable;
    public final boolean movable;

    public StaticMenuItem(String key, String title, String subtitle, boolean hidden, boolean toggleable, boolean movable) {
        this.key = key;
        this.title = title;
        this.subtitle = subtitle;
        this.hidden = hidden;
        this.toggleable = toggleable;
        this.movable = movable;
    }
}
