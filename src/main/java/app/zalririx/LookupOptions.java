package app.zalririx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The My Wave settings: which sections show, how many items each holds, their order, the hero
 * (featured) row and the custom-group visibility. Loaded by ChannelListStore from the settings
 * screen's preferences.
 */
public final class LookupOptions {
    public boolean showLastAdded = true;
    public boolean showRecentReleases = true;
    public boolean showTrending = true;
    public boolean showPopular = true;
    public boolean showTopRated = true;
    public boolean showUpcoming = true;
    public boolean showMovieCustomGroups = true;
    public boolean showTvCustomGroups = true;
    public int maxLastAdded = 20;
    public int maxRecentReleases = 20;
    public int maxTrending = 20;
    public int maxPopular = 20;
    public int maxTopRated = 20;
    public int maxUpcoming = 20;
    public List<SectionSource> movieOrder = new ArrayList<>();
    public List<SectionSource> tvOrder = new ArrayList<>();
    public boolean showHero = true;
    public boolean autoRotateHero = true;
    public boolean pauseHeroOnFocus = true;
    public int heroCount = 5;
    public long heroRotationMs = 8000L;
    public List<SectionSource> heroSources = new ArrayList<>();
    public boolean hideUnavailableAndCheckItems;
    public boolean showUnavailableBadge = true;
    public boolean useOnTheAirTv;
    /** Custom group id to visibility; a group not listed is shown. */
    public Map<Long, Boolean> customVisibility = new HashMap<>();

    public static LookupOptions defaults() {
        LookupOptions options = new LookupOptions();
        options.movieOrder = new ArrayList<>(app.store.ChannelListStore.getDefaultMovieSections());
        options.tvOrder = new ArrayList<>(app.store.ChannelListStore.getDefaultTvSections());
        options.heroSources = new ArrayList<>(app.store.ChannelListStore.getDefaultHeroSources());
        return options;
    }

    public boolean isCustomEnabled(long groupId) {
        Boolean visible = customVisibility.get(groupId);
        return visible == null || visible;
    }

    /**
     * Whether a section shows for a category (1 films, otherwise series): a built-in section by
     * its own switch, a custom group by the category's custom-group switch and the group's
     * visibility.
     */
    public boolean isSectionEnabled(int category, SectionSource source) {
        if (source == null) return false;
        if (!source.isSection()) {
            boolean groupsShown = category == 1 ? showMovieCustomGroups : showTvCustomGroups;
            return groupsShown && isCustomEnabled(source.customId);
        }
        switch (source.section) {
            case LAST_ADDED: return showLastAdded;
            case RECENT_RELEASES: return showRecentReleases;
            case TRENDING: return showTrending;
            case POPULAR: return showPopular;
            case TOP_RATED: return showTopRated;
            default: return showUpcoming;
        }
    }
}
