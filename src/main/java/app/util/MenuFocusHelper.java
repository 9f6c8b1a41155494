package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.data.EpisodeProgressWriter;

/**
 * Loads and saves the side menu's preferences (section order and hidden sections), set in
 * StaticMenuPreferencesFragment and read by the screens that build the menu.
 */
public final class MenuFocusHelper {
    public static final List<String> DEFAULT_SECTION_ORDER = Collections.unmodifiableList(Arrays.asList(
            "tv", "films", "series", "zalririx", "favorites", "history", "search", "settings"));

    private static final String PREFS = "static_menu_prefs";
    private static final String KEY_ORDER = "section_order";
    private static final String KEY_HIDDEN = "hidden_sections";

    private MenuFocusHelper() {
    }

    /**
     * The saved preferences: unknown keys are dropped, sections missing from the saved order are
     * appended in their default place order, and settings is never hidden.
     */
    public static EpisodeProgressWriter load(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        EpisodeProgressWriter result = new EpisodeProgressWriter();
        String saved = prefs.getString(KEY_ORDER, null);
        if (!TextUtils.isEmpty(saved)) {
            for (String key : saved.split(",")) {
                if (DEFAULT_SECTION_ORDER.contains(key) && !result.sectionOrder.contains(key)) {
                    result.sectionOrder.add(key);
                }
            }
        }
        for (String key : DEFAULT_SECTION_ORDER) {
            if (!result.sectionOrder.contains(key)) result.sectionOrder.add(key);
        }
        Set<String> hidden = prefs.getStringSet(KEY_HIDDEN, Collections.<String>emptySet());
        result.hiddenSections.addAll(hidden);
        result.hiddenSections.remove("settings");
        return result;
    }

    public static void save(Context context, EpisodeProgressWriter menuPreferences) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_ORDER, TextUtils.join(",", menuPreferences.sectionOrder))
                .putStringSet(KEY_HIDDEN, new HashSet<>(menuPreferences.hiddenSections))
                .apply();
    }

    /** The current preferences of the menu (load). */
    public static EpisodeProgressWriter getMenuPreferences(Context context) {
        return load(context);
    }
}
