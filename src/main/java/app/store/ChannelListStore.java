/*
 * Turns the My Wave settings in one SharedPreferences file into a LookupOptions object and back.
 * Each value read falls back to the default already in a new LookupOptions, and section orders are
 * stored as comma-joined keys that are parsed back into SectionSource values. Unknown or
 * unparseable keys are dropped when read. applyOptions then matches the section orders and hero
 * sources to the custom groups that exist now. saveGroups records which groups have been seen, and
 * the first time a group is seen it gets a visible flag.
 */
package app.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.albevo.wave_iptv.entity.GroupEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.session.SessionManager;
import app.zalririx.LookupOptions;
import app.zalririx.SectionSource;
import app.zalririx.WaveCategory;

/**
 * Reads and writes the My Wave settings (the "ZalriRixPrefs" preferences the settings screen
 * edits). Section lists are stored as their keys joined by commas; the custom-group switches are
 * kept per profile.
 */
public final class ChannelListStore {
    /**
     * The name of the preferences file that holds every key read and written here.
     */
    public static final String PREFS = "ZalriRixPrefs";
    /**
     * Followed by a group id; for example group 42 stores its visibility under
     * my_wave_custom_group_visible_42.
     */
    private static final String VISIBLE_PREFIX = "my_wave_custom_group_visible_";
    /**
     * Stored as a string set of group ids.
     */
    private static final String KNOWN_GROUPS = "my_wave_known_groups";

    /**
     * Only static helpers, so the class is never instantiated.
     */
    private ChannelListStore() {
    }

    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The active profile's id, 0 or less when no profile is active. */
    public static long getProfileId(Context context) {
        // Reads the id from the SessionManager singleton, which is created from the application
        // context.
        return SessionManager.getInstance(context.getApplicationContext()).getActiveUserId();
    }

    /**
     * For example profile 5 and my_wave_show_tv_custom_groups give
     * my_wave_show_tv_custom_groups_5.
     */
    public static String scopedKey(long profileId, String key) {
        return key + "_" + profileId;
    }

    public static List<SectionSource> getDefaultMovieSections() {
        return sections(WaveCategory.LAST_ADDED, WaveCategory.RECENT_RELEASES, WaveCategory.TRENDING,
                WaveCategory.POPULAR, WaveCategory.TOP_RATED, WaveCategory.UPCOMING);
    }

    /** Series have no upcoming list. */
    public static List<SectionSource> getDefaultTvSections() {
        return sections(WaveCategory.LAST_ADDED, WaveCategory.RECENT_RELEASES, WaveCategory.TRENDING,
                WaveCategory.POPULAR, WaveCategory.TOP_RATED);
    }

    public static List<SectionSource> getDefaultHeroSources() {
        return sections(WaveCategory.TRENDING, WaveCategory.POPULAR, WaveCategory.LAST_ADDED);
    }

    /**
     * The lists it returns cannot be modified; readSourceList copies them before returning.
     */
    private static List<SectionSource> sections(WaveCategory... categories) {
        List<SectionSource> out = new ArrayList<>();
        for (WaveCategory category : categories) out.add(SectionSource.ofSection(category));
        return Collections.unmodifiableList(out);
    }

    /**
     * Only puts the string into the editor; the caller must apply or commit it. An empty list
     * stores an empty string, which readSourceList reads back as the defaults.
     */
    public static void putSourceList(Context context, SharedPreferences.Editor editor, String key, List<SectionSource> sources) {
        StringBuilder out = new StringBuilder();
        for (SectionSource source : sources) {
            if (out.length() > 0) out.append(',');
            out.append(source.getKey());
        }
        editor.putString(key, out.toString());
    }

    /**
     * A missing or empty value gives a new copy of the defaults. Otherwise each part is trimmed
     * and parsed, parts that fail are dropped, and later duplicates are skipped. For example
     * "TRENDING, custom:12,TRENDING" gives the trending section and then custom group 12.
     */
    static List<SectionSource> readSourceList(SharedPreferences prefs, String key, List<SectionSource> defaults) {
        String raw = prefs.getString(key, null);
        if (TextUtils.isEmpty(raw)) return new ArrayList<>(defaults);
        List<SectionSource> out = new ArrayList<>();
        for (String part : raw.split(",")) {
            SectionSource source = parseSource(part.trim());
            if (source != null && !out.contains(source)) out.add(source);
        }
        return out;
    }

    /**
     * "custom:" is seven characters, so substring(7) is the id. A bad id throws
     * NumberFormatException, which is an IllegalArgumentException and so is caught here as well.
     */
    static SectionSource parseSource(String key) {
        try {
            if (key.startsWith("custom:")) return SectionSource.ofCustom(Long.parseLong(key.substring(7)));
            return SectionSource.ofSection(WaveCategory.valueOf(key));
        } catch (IllegalArgumentException e) {
            // An unknown name (or a bad id) from an older version is dropped.
            return null;
        }
    }

    public static LookupOptions load(Context context) {
        SharedPreferences p = prefs(context);
        LookupOptions o = new LookupOptions();
        o.showLastAdded = p.getBoolean("my_wave_show_last_added", o.showLastAdded);
        o.showRecentReleases = p.getBoolean("my_wave_show_recent_releases", o.showRecentReleases);
        o.showTrending = p.getBoolean("my_wave_show_trending", o.showTrending);
        o.showPopular = p.getBoolean("my_wave_show_popular", o.showPopular);
        o.showTopRated = p.getBoolean("my_wave_show_top_rated", o.showTopRated);
        o.showUpcoming = p.getBoolean("my_wave_show_upcoming", o.showUpcoming);
        // When the profile id is above 0, the two custom-group switches are read from
        // profile-scoped keys; otherwise they are read from the plain keys.
        long profileId = getProfileId(context);
        o.showMovieCustomGroups = p.getBoolean(profileId > 0 ? scopedKey(profileId, "my_wave_show_movie_custom_groups")
                : "my_wave_show_movie_custom_groups", o.showMovieCustomGroups);
        o.showTvCustomGroups = p.getBoolean(profileId > 0 ? scopedKey(profileId, "my_wave_show_tv_custom_groups")
                : "my_wave_show_tv_custom_groups", o.showTvCustomGroups);
        o.maxLastAdded = p.getInt("my_wave_max_last_added", o.maxLastAdded);
        o.maxRecentReleases = p.getInt("my_wave_max_recent_releases", o.maxRecentReleases);
        o.maxTrending = p.getInt("my_wave_max_trending", o.maxTrending);
        o.maxPopular = p.getInt("my_wave_max_popular", o.maxPopular);
        o.maxTopRated = p.getInt("my_wave_max_top_rated", o.maxTopRated);
        o.maxUpcoming = p.getInt("my_wave_max_upcoming", o.maxUpcoming);
        o.movieOrder = readSourceList(p, "my_wave_movie_section_order", getDefaultMovieSections());
        o.tvOrder = readSourceList(p, "my_wave_tv_section_order", getDefaultTvSections());
        o.heroSources = readSourceList(p, "my_wave_hero_sources", getDefaultHeroSources());
        o.showHero = p.getBoolean("my_wave_show_hero", o.showHero);
        o.autoRotateHero = p.getBoolean("my_wave_auto_rotate_hero", o.autoRotateHero);
        o.pauseHeroOnFocus = p.getBoolean("my_wave_pause_hero_on_focus", o.pauseHeroOnFocus);
        o.heroCount = p.getInt("my_wave_hero_count", o.heroCount);
        o.heroRotationMs = p.getLong("my_wave_hero_rotation_ms", o.heroRotationMs);
        o.hideUnavailableAndCheckItems = p.getBoolean("my_wave_hide_unavailable_and_check_items", o.hideUnavailableAndCheckItems);
        o.showUnavailableBadge = p.getBoolean("my_wave_show_unavailable_badge", o.showUnavailableBadge);
        o.useOnTheAirTv = p.getBoolean("my_wave_use_on_the_air_tv", o.useOnTheAirTv);
        // Scans every stored preference. Keys with the visibility prefix and a Boolean value have
        // their suffix parsed as the group id, so a key like my_wave_custom_group_visible_42 puts
        // 42 into the map.
        for (Map.Entry<String, ?> e : p.getAll().entrySet()) {
            if (e.getKey().startsWith(VISIBLE_PREFIX) && e.getValue() instanceof Boolean) {
                try {
                    o.customVisibility.put(Long.parseLong(e.getKey().substring(VISIBLE_PREFIX.length())), (Boolean) e.getValue());
                } catch (NumberFormatException ignored) {
                    // not a group id
                }
            }
        }
        return o;
    }

    /**
     * Fits the options to the groups that exist now: custom groups that are gone leave the section
     * orders, and groups not yet listed are added at the end (films to the film order, series to
     * the series order).
     */
    public static LookupOptions applyOptions(Context context, LookupOptions options, List<GroupEntity> vodGroups, List<GroupEntity> serieGroups) {
        // A null options argument loads the stored settings first.
        LookupOptions o = options != null ? options : load(context);
        o.movieOrder = fitCustom(o.movieOrder, vodGroups);
        o.tvOrder = fitCustom(o.tvOrder, serieGroups);
        // Film and series ids are both collected, because a hero source may be a custom group of
        // either kind.
        List<GroupEntity> all = new ArrayList<>(vodGroups);
        all.addAll(serieGroups);
        List<SectionSource> hero = new ArrayList<>();
        Set<Long> ids = ids(all);
        // Keeps every built-in section and only the custom sources whose group still exists.
        // Unlike the section orders, no new groups are added to the hero sources.
        for (SectionSource source : o.heroSources) {
            if (source.isSection() || ids.contains(source.customId)) hero.add(source);
        }
        o.heroSources = hero;
        return o;
    }

    /**
     * Keeps the surviving sources in their saved order, then appends groups not yet listed in list
     * order, skipping null groups and ids of 0 or less. For example the order [TRENDING, custom:5,
     * custom:9] with groups 9 and 11 gives [TRENDING, custom:9, custom:11].
     */
    private static List<SectionSource> fitCustom(List<SectionSource> order, List<GroupEntity> groups) {
        Set<Long> ids = ids(groups);
        List<SectionSource> out = new ArrayList<>();
        for (SectionSource source : order) {
            if (source.isSection() || ids.contains(source.customId)) out.add(source);
        }
        for (GroupEntity group : groups) {
            if (group == null || group.getId() <= 0L) continue;
            SectionSource custom = SectionSource.ofCustom(group.getId());
            if (!out.contains(custom)) out.add(custom);
        }
        return out;
    }

    /**
     * Null groups are skipped, and ids of any value, including 0, are kept.
     */
    private static Set<Long> ids(List<GroupEntity> groups) {
        Set<Long> ids = new HashSet<>();
        for (GroupEntity group : groups) if (group != null) ids.add(group.getId());
        return ids;
    }

    /** Ids of the custom groups the settings screen has seen. */
    public static Set<Long> getSavedGroups(Context context) {
        // A missing set gives an empty result, and entries that are not numbers are skipped.
        Set<Long> out = new HashSet<>();
        for (String id : prefs(context).getStringSet(KNOWN_GROUPS, Collections.<String>emptySet())) {
            try {
                out.add(Long.parseLong(id));
            } catch (NumberFormatException ignored) {
                // skipped
            }
        }
        return out;
    }

    /**
     * Records the groups now listed; a group seen for the first time starts visible, and a
     * visibility the user already chose is kept.
     */
    public static void saveGroups(Context context, Set<Long> saved, List<GroupEntity> vodGroups, List<GroupEntity> serieGroups) {
        // The known set starts from the saved ids, so groups seen before stay known even if they
        // are not listed now.
        SharedPreferences p = prefs(context);
        SharedPreferences.Editor editor = p.edit();
        Set<String> known = new HashSet<>();
        for (Long id : saved) known.add(String.valueOf(id));
        for (List<GroupEntity> list : Arrays.asList(vodGroups, serieGroups)) {
            for (GroupEntity group : list) {
                if (group == null || group.getId() <= 0L) continue;
                // A visible flag is written only for a group that was never seen and has no
                // visibility key yet, so a choice the user already made is never overwritten.
                if (!saved.contains(group.getId()) && !p.contains(VISIBLE_PREFIX + group.getId())) {
                    editor.putBoolean(VISIBLE_PREFIX + group.getId(), true);
                }
                known.add(String.valueOf(group.getId()));
            }
        }
        // A new set is stored each time, and apply writes it in the background.
        editor.putStringSet(KNOWN_GROUPS, known);
        editor.apply();
    }
}
