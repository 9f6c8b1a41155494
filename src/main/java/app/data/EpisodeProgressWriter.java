package app.data;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The side menu's preferences (shrunk name): the order of the menu sections and the sections the
 * user hid. Loaded and saved by app.util.MenuFocusHelper.
 */
public final class EpisodeProgressWriter {
    /** Section keys in menu order ("tv", "films", "series", "zalririx", "favorites", "history", "search", "settings"). */
    public final ArrayList<String> sectionOrder = new ArrayList<>();
    /** Hidden section keys ("profile" may be among them; it is not part of sectionOrder). */
    public final Set<String> hiddenSections = new HashSet<>();

    public ArrayList<String> getSectionOrder() {
        return sectionOrder;
    }

    /** The menu order; the same list as getSectionOrder. */
    public List<String> getMenuOrder() {
        return sectionOrder;
    }

    /** The sections in menu order, without the hidden ones. */
    public ArrayList<String> getVisibleMenuKeys() {
        ArrayList<String> visible = new ArrayList<>();
        for (String key : sectionOrder) {
            if (!hiddenSections.contains(key)) visible.add(key);
        }
        return visible;
    }
}
