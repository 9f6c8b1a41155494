/*
 * Presents the settings screen for the home-page rows: which sections show, their item limits,
 * their order, the hero banner and the custom groups. onCreateView inflates the layout, stores
 * every row, switch and value view in a field, hides some blocks, makes the section headers
 * collapsible and attaches click handlers. It then calls refresh, which reloads the stored
 * settings into the settings field and redraws through updateUi. refresh also queues a background
 * task on a single-thread executor with the active user, the playlist and a fresh token. The
 * dialogs for section order, custom-group visibility and numbers are built from the same settings
 * and group lists, and shared helpers turn those lists into short summary text.
 */
package com.albevo.wave_iptv.zalririx;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;

import app.epg.ClickDispatcher2;
import app.epg.DeferredUiTask;
import app.epg.DialogShowHandler;
import app.epg.DialogShowListener6;

import app.util.AppUtils;

import app.content.CallbackHandler;

import app.session.SessionManager;

import app.zalvolin.ClickHandler;

import app.zalririx.LookupOptions;
import app.zalririx.SectionOrderAdapter;
import app.zalririx.SectionSource;
import app.zalririx.SettingsActionRunnable;
import app.zalririx.SettingsToggleCallback;
import app.zalririx.DialogShowListener;
import app.zalririx.WaveOrderItem;

import obrafen.ui.DialogStyler;

import app.dialog.AlertBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import sorting.LoginResult;

import progress.EpisodeProgressWriter;

import app.store.ChannelListStore;

/**
 * Every view field must be assigned before the first refresh, because updateUi uses the switches
 * and value views without null checks.
 */
public class ZalriRixSettingsFragment extends Fragment {

    public AppDatabase database;
    public SessionManager session;
    public SharedPreferences prefs;
    /**
     * With a single thread, queued refresh tasks run one at a time in submission order. After
     * onDestroy calls shutdownNow, any further execute call throws, so refresh must not run once
     * the fragment is destroyed.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Each refresh increments this before queuing its task, so the field always holds the token of
     * the most recent request.
     */
    public int refreshToken = 0;
    /**
     * Last settings snapshot loaded by refresh. It stays null until the first load, and updateUi
     * does nothing while it is null.
     */
    public LookupOptions settings;
    /**
     * Both group lists start as immutable empty lists, so summaries and row states work before any
     * groups have been assigned.
     */
    public List<GroupEntity> movieGroups = Collections.<GroupEntity>emptyList();
    public List<GroupEntity> tvGroups = Collections.<GroupEntity>emptyList();

    public View showLastAddedRow;
    public View showRecentReleasesRow;
    public View showTrendingRow;
    public View showPopularRow;
    public View showTopRatedRow;
    public View showUpcomingRow;
    public SwitchCompat showLastAddedSwitch;
    public SwitchCompat showRecentReleasesSwitch;
    public SwitchCompat showTrendingSwitch;
    public SwitchCompat showPopularSwitch;
    public SwitchCompat showTopRatedSwitch;
    public SwitchCompat showUpcomingSwitch;
    public View movieCustomGroupsRow;
    public View tvCustomGroupsRow;
    public View visibleMovieCustomGroupsRow;
    public View visibleTvCustomGroupsRow;
    public SwitchCompat showMovieCustomGroupsSwitch;
    public SwitchCompat showTvCustomGroupsSwitch;
    public TextView visibleMovieCustomGroupsValue;
    public TextView visibleTvCustomGroupsValue;

    public View maxLastAddedRow;
    public View maxRecentReleasesRow;
    public View maxTrendingRow;
    public View maxPopularRow;
    public View maxTopRatedRow;
    public View maxUpcomingRow;
    public TextView maxLastAddedValue;
    public TextView maxRecentReleasesValue;
    public TextView maxTrendingValue;
    public TextView maxPopularValue;
    public TextView maxTopRatedValue;
    public TextView maxUpcomingValue;

    public View movieOrderRow;
    public View tvOrderRow;
    public TextView movieOrderValue;
    public TextView tvOrderValue;

    public View showHeroRow;
    public View heroCountRow;
    public View heroRotationRow;
    public View autoRotateRow;
    public View pauseOnFocusRow;
    public View heroSourcesRow;
    public SwitchCompat showHeroSwitch;
    public SwitchCompat autoRotateSwitch;
    public SwitchCompat pauseOnFocusSwitch;
    public TextView heroCountValue;
    public TextView heroRotationValue;
    public TextView heroSourcesValue;

    public View showUnavailableItemsRow;
    public View showUnavailableBadgeRow;
    public SwitchCompat showUnavailableItemsSwitch;
    public SwitchCompat showUnavailableBadgeSwitch;
    public View preferLocalPostersRow;
    public View tmdbFallbackRow;
    public SwitchCompat preferLocalPostersSwitch;
    public SwitchCompat tmdbFallbackSwitch;
    public View useOnTheAirRow;
    public SwitchCompat useOnTheAirSwitch;
    public Button resetDefaultsButton;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_my_wave_settings, container, false);
        // The preferences file is private to the app. saveIntPref writes into it and the
        // preference toggles are bound by key against the same screen.
        prefs = requireContext().getSharedPreferences("ZalriRixPrefs", Context.MODE_PRIVATE);
        // Application-context singletons, so they do not hold a reference to the hosting activity.
        database = AppDatabase.getInstance(requireContext().getApplicationContext());
        session = SessionManager.getInstance(requireContext().getApplicationContext());

        showLastAddedRow = root.findViewById(R.id.layoutZalriRixShowLastAdded);
        showRecentReleasesRow = root.findViewById(R.id.layoutZalriRixShowRecentReleases);
        showTrendingRow = root.findViewById(R.id.layoutZalriRixShowTrending);
        showPopularRow = root.findViewById(R.id.layoutZalriRixShowPopular);
        showTopRatedRow = root.findViewById(R.id.layoutZalriRixShowTopRated);
        showUpcomingRow = root.findViewById(R.id.layoutZalriRixShowUpcoming);
        showLastAddedSwitch = root.findViewById(R.id.switchZalriRixShowLastAdded);
        showRecentReleasesSwitch = root.findViewById(R.id.switchZalriRixShowRecentReleases);
        showTrendingSwitch = root.findViewById(R.id.switchZalriRixShowTrending);
        showPopularSwitch = root.findViewById(R.id.switchZalriRixShowPopular);
        showTopRatedSwitch = root.findViewById(R.id.switchZalriRixShowTopRated);
        showUpcomingSwitch = root.findViewById(R.id.switchZalriRixShowUpcoming);
        movieCustomGroupsRow = root.findViewById(R.id.layoutZalriRixShowMovieCustomGroups);
        tvCustomGroupsRow = root.findViewById(R.id.layoutZalriRixShowTvCustomGroups);
        visibleMovieCustomGroupsRow = root.findViewById(R.id.layoutZalriRixVisibleMovieCustomGroups);
        visibleTvCustomGroupsRow = root.findViewById(R.id.layoutZalriRixVisibleTvCustomGroups);
        showMovieCustomGroupsSwitch = root.findViewById(R.id.switchZalriRixShowMovieCustomGroups);
        showTvCustomGroupsSwitch = root.findViewById(R.id.switchZalriRixShowTvCustomGroups);
        visibleMovieCustomGroupsValue = root.findViewById(R.id.zalvoLinVisibleMovieCustomGroupsValue);
        visibleTvCustomGroupsValue = root.findViewById(R.id.zalvoLinVisibleTvCustomGroupsValue);

        maxLastAddedRow = root.findViewById(R.id.layoutZalriRixMaxLastAdded);
        maxRecentReleasesRow = root.findViewById(R.id.layoutZalriRixMaxRecentReleases);
        maxTrendingRow = root.findViewById(R.id.layoutZalriRixMaxTrending);
        maxPopularRow = root.findViewById(R.id.layoutZalriRixMaxPopular);
        maxTopRatedRow = root.findViewById(R.id.layoutZalriRixMaxTopRated);
        maxUpcomingRow = root.findViewById(R.id.layoutZalriRixMaxUpcoming);
        maxLastAddedValue = root.findViewById(R.id.zalvoLinMaxLastAddedValue);
        maxRecentReleasesValue = root.findViewById(R.id.zalvoLinMaxRecentReleasesValue);
        maxTrendingValue = root.findViewById(R.id.zalvoLinMaxTrendingValue);
        maxPopularValue = root.findViewById(R.id.zalvoLinMaxPopularValue);
        maxTopRatedValue = root.findViewById(R.id.zalvoLinMaxTopRatedValue);
        maxUpcomingValue = root.findViewById(R.id.zalvoLinMaxUpcomingValue);

        movieOrderRow = root.findViewById(R.id.layoutZalriRixMovieOrder);
        tvOrderRow = root.findViewById(R.id.layoutZalriRixTvOrder);
        movieOrderValue = root.findViewById(R.id.zalvoLinMovieOrderValue);
        tvOrderValue = root.findViewById(R.id.zalvoLinTvOrderValue);

        showHeroRow = root.findViewById(R.id.layoutZalriRixShowHero);
        heroCountRow = root.findViewById(R.id.layoutZalriRixHeroCount);
        heroRotationRow = root.findViewById(R.id.layoutZalriRixHeroRotation);
        autoRotateRow = root.findViewById(R.id.layoutZalriRixAutoRotate);
        pauseOnFocusRow = root.findViewById(R.id.layoutZalriRixPauseOnFocus);
        heroSourcesRow = root.findViewById(R.id.layoutZalriRixHeroSources);
        showHeroSwitch = root.findViewById(R.id.switchZalriRixShowHero);
        autoRotateSwitch = root.findViewById(R.id.switchZalriRixAutoRotate);
        pauseOnFocusSwitch = root.findViewById(R.id.switchZalriRixPauseOnFocus);
        heroCountValue = root.findViewById(R.id.zalvoLinHeroCountValue);
        heroRotationValue = root.findViewById(R.id.zalvoLinHeroRotationValue);
        heroSourcesValue = root.findViewById(R.id.zalvoLinHeroSourcesValue);

        showUnavailableItemsRow = root.findViewById(R.id.layoutZalriRixShowUnavailableItems);
        showUnavailableBadgeRow = root.findViewById(R.id.layoutZalriRixShowUnavailableBadge);
        showUnavailableItemsSwitch = root.findViewById(R.id.switchZalriRixShowUnavailableItems);
        showUnavailableBadgeSwitch = root.findViewById(R.id.switchZalriRixShowUnavailableBadge);
        preferLocalPostersRow = root.findViewById(R.id.layoutZalriRixPreferLocalPosters);
        tmdbFallbackRow = root.findViewById(R.id.layoutZalriRixTmdbFallback);
        preferLocalPostersSwitch = root.findViewById(R.id.switchZalriRixPreferLocalPosters);
        tmdbFallbackSwitch = root.findViewById(R.id.switchZalriRixTmdbFallback);
        // Hide the whole prefer-local-posters / TMDB fallback block
        if (preferLocalPostersRow != null) {
            // The nearest enclosing CardView is hidden so its header goes with the rows. If no
            // card is found, the two rows are hidden one by one instead.
            View localBlock = findSettingsBlockContainer(preferLocalPostersRow);
            if (localBlock != null) {
                localBlock.setVisibility(View.GONE);
            } else {
                preferLocalPostersRow.setVisibility(View.GONE);
                if (tmdbFallbackRow != null) {
                    tmdbFallbackRow.setVisibility(View.GONE);
                }
            }
        }
        useOnTheAirRow = root.findViewById(R.id.layoutZalriRixUseOnTheAir);
        useOnTheAirSwitch = root.findViewById(R.id.switchZalriRixUseOnTheAir);
        if (useOnTheAirRow != null) {
            // Same approach for the on-the-air row. When no card encloses it, only the row itself
            // is hidden.
            View epgBlock = findSettingsBlockContainer(useOnTheAirRow);
            if (epgBlock != null) {
                epgBlock.setVisibility(View.GONE);
            } else {
                useOnTheAirRow.setVisibility(View.GONE);
            }
        }

        // The TV home card is optional in the layout and is hidden whenever it is present.
        CardView tvHomeBlock = root.findViewById(R.id.cardZalriRixTvHome);
        if (tvHomeBlock != null) {
            tvHomeBlock.setVisibility(View.GONE);
        }

        // The reset button may be absent from the layout, so it is null-checked at binding time
        // below.
        resetDefaultsButton = root.findViewById(R.id.btnZalriRixResetDefaults);

        // Hide the per-category "max items" rows for trending, popular, top rated and upcoming.
        if (maxTrendingRow != null) maxTrendingRow.setVisibility(View.GONE);
        if (maxPopularRow != null) maxPopularRow.setVisibility(View.GONE);
        if (maxTopRatedRow != null) maxTopRatedRow.setVisibility(View.GONE);
        if (maxUpcomingRow != null) maxUpcomingRow.setVisibility(View.GONE);
        // Each bindCollapsibleSection call starts its section collapsed. It does nothing if the
        // header, content or arrow view is missing.
        bindCollapsibleSection(
                root.findViewById(R.id.headerZalriRixSections),
                root.findViewById(R.id.contentZalriRixSections),
                root.findViewById(R.id.arrowZalriRixSections)
        );
        bindCollapsibleSection(
                root.findViewById(R.id.headerZalriRixLimits),
                root.findViewById(R.id.contentZalriRixLimits),
                root.findViewById(R.id.arrowZalriRixLimits)
        );
        bindCollapsibleSection(
                root.findViewById(R.id.headerZalriRixOrder),
                root.findViewById(R.id.contentZalriRixOrder),
                root.findViewById(R.id.arrowZalriRixOrder)
        );
        bindCollapsibleSection(
                root.findViewById(R.id.headerZalriRixHero),
                root.findViewById(R.id.contentZalriRixHero),
                root.findViewById(R.id.arrowZalriRixHero)
        );
        bindCollapsibleSection(
                root.findViewById(R.id.headerZalriRixAvailability),
                root.findViewById(R.id.contentZalriRixAvailability),
                root.findViewById(R.id.arrowZalriRixAvailability)
        );
        bindCollapsibleSection(
                root.findViewById(R.id.headerZalriRixImages),
                root.findViewById(R.id.contentZalriRixImages),
                root.findViewById(R.id.arrowZalriRixImages)
        );
        bindCollapsibleSection(
                root.findViewById(R.id.headerZalriRixUpcoming),
                root.findViewById(R.id.contentZalriRixUpcoming),
                root.findViewById(R.id.arrowZalriRixUpcoming)
        );

        // Runs after every view lookup because updateUi writes into the found views. The listeners
        // below are attached afterwards and do not depend on this first load.
        refresh();
        bindPrefToggle(showLastAddedRow, showLastAddedSwitch, "my_wave_show_last_added");
        bindPrefToggle(showRecentReleasesRow, showRecentReleasesSwitch, "my_wave_show_recent_releases");
        bindPrefToggle(showTrendingRow, showTrendingSwitch, "my_wave_show_trending");
        bindPrefToggle(showPopularRow, showPopularSwitch, "my_wave_show_popular");
        bindPrefToggle(showTopRatedRow, showTopRatedSwitch, "my_wave_show_top_rated");
        bindPrefToggle(showUpcomingRow, showUpcomingSwitch, "my_wave_show_upcoming");
        // The two custom-group switches are wired directly with a SettingsToggleCallback rather
        // than through bindPrefToggle with a preference key.
        movieCustomGroupsRow.setOnClickListener(new ClickDispatcher2(showMovieCustomGroupsSwitch,
                new SettingsToggleCallback(this, 2), 29));
        tvCustomGroupsRow.setOnClickListener(new ClickDispatcher2(showTvCustomGroupsSwitch,
                new SettingsToggleCallback(this, 9), 29));
        // Each row gets its own SettingsActionRunnable, distinguished only by the integer it is
        // built with. bindRowAction needs the row to be non-null.
        bindRowAction(visibleMovieCustomGroupsRow, new SettingsActionRunnable(this, 12));
        bindRowAction(visibleTvCustomGroupsRow, new SettingsActionRunnable(this, 0));
        bindRowAction(maxLastAddedRow, new SettingsActionRunnable(this, 1));
        bindRowAction(maxRecentReleasesRow, new SettingsActionRunnable(this, 2));
        bindRowAction(maxTrendingRow, new SettingsActionRunnable(this, 3));
        bindRowAction(maxPopularRow, new SettingsActionRunnable(this, 4));
        bindRowAction(maxTopRatedRow, new SettingsActionRunnable(this, 5));
        bindRowAction(maxUpcomingRow, new SettingsActionRunnable(this, 6));
        bindRowAction(movieOrderRow, new SettingsActionRunnable(this, 7));
        bindRowAction(tvOrderRow, new SettingsActionRunnable(this, 8));
        bindPrefToggle(showHeroRow, showHeroSwitch, "my_wave_show_hero");
        bindRowAction(heroCountRow, new SettingsActionRunnable(this, 9));
        bindRowAction(heroRotationRow, new SettingsActionRunnable(this, 10));
        bindPrefToggle(autoRotateRow, autoRotateSwitch, "my_wave_auto_rotate_hero");
        bindPrefToggle(pauseOnFocusRow, pauseOnFocusSwitch, "my_wave_pause_hero_on_focus");
        bindRowAction(heroSourcesRow, new SettingsActionRunnable(this, 11));
        bindPrefToggle(showUnavailableItemsRow, showUnavailableItemsSwitch, "my_wave_hide_unavailable_and_check_items");
        bindPrefToggle(showUnavailableBadgeRow, showUnavailableBadgeSwitch, "my_wave_show_unavailable_badge");
        // The rows are hidden above, but their bindings are still set
        bindPrefToggle(preferLocalPostersRow, preferLocalPostersSwitch, "my_wave_prefer_local_posters");
        bindPrefToggle(tmdbFallbackRow, tmdbFallbackSwitch, "my_wave_tmdb_poster_fallback");
        bindPrefToggle(useOnTheAirRow, useOnTheAirSwitch, "my_wave_use_on_the_air_tv");
        // This is the only binding that checks for a missing view. Every other row passed to
        // bindPrefToggle or bindRowAction must exist in the layout.
        if (resetDefaultsButton != null) {
            resetDefaultsButton.setOnClickListener(new ClickHandler(this, 3));
        }
        return root;
    }

    @Override
    public final void onDestroy() {
        // shutdownNow interrupts a running refresh task and drops any queued ones before the
        // fragment goes away.
        executor.shutdownNow();
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Reloads each time the screen returns, so changes made elsewhere in the app show up here.
        refresh();
    }

    public final void refresh() {
        // The settings reload and redraw happen synchronously on the calling thread. Only the work
        // below is handed to the executor.
        settings = ChannelListStore.load(requireContext());
        updateUi();
        // Without a database, a session or an attached fragment, the screen still shows the
        // reloaded settings but no background task is queued.
        if (database == null || session == null || !isAdded()) {
            return;
        }
        final Context appContext = requireContext().getApplicationContext();
        final long userId = session.getActiveUserId();
        final long playlistId = session.getActivePlaylistId();
        // Pre-increment makes the token start at 1 and rise with each call. Example: three quick
        // refreshes queue tasks carrying tokens 1, 2 and 3, and refreshToken ends at 3.
        final int token = ++refreshToken;
        executor.execute(new DeferredUiTask(this, userId, appContext, playlistId, token, 1));
    }

    /**
     * Copies every settings value into its switch or label, then enables or disables dependent
     * rows.
     */
    public final void updateUi() {
        if (settings == null) {
            return;
        }
        showLastAddedSwitch.setChecked(settings.showLastAdded);
        showRecentReleasesSwitch.setChecked(settings.showRecentReleases);
        showTrendingSwitch.setChecked(settings.showTrending);
        showPopularSwitch.setChecked(settings.showPopular);
        showTopRatedSwitch.setChecked(settings.showTopRated);
        showUpcomingSwitch.setChecked(settings.showUpcoming);
        showMovieCustomGroupsSwitch.setChecked(settings.showMovieCustomGroups);
        showTvCustomGroupsSwitch.setChecked(settings.showTvCustomGroups);
        maxLastAddedValue.setText(getString(R.string.prefs_my_wave_items_format, settings.maxLastAdded));
        maxRecentReleasesValue.setText(getString(R.string.prefs_my_wave_items_format, settings.maxRecentReleases));
        maxTrendingValue.setText(getString(R.string.prefs_my_wave_items_format, settings.maxTrending));
        maxPopularValue.setText(getString(R.string.prefs_my_wave_items_format, settings.maxPopular));
        maxTopRatedValue.setText(getString(R.string.prefs_my_wave_items_format, settings.maxTopRated));
        maxUpcomingValue.setText(getString(R.string.prefs_my_wave_items_format, settings.maxUpcoming));
        movieOrderValue.setText(summarizeSections(settings.movieOrder));
        tvOrderValue.setText(summarizeSections(settings.tvOrder));
        visibleMovieCustomGroupsValue.setText(summarizeGroups(movieGroups));
        visibleTvCustomGroupsValue.setText(summarizeGroups(tvGroups));
        showHeroSwitch.setChecked(settings.showHero);
        autoRotateSwitch.setChecked(settings.autoRotateHero);
        pauseOnFocusSwitch.setChecked(settings.pauseHeroOnFocus);
        heroCountValue.setText(getString(R.string.prefs_my_wave_items_format, settings.heroCount));
        // Integer division drops the fraction of a second. Example: 7500 ms shows as 7 seconds,
        // and anything under 1000 ms shows as 0.
        heroRotationValue.setText(getString(R.string.prefs_my_wave_seconds_format,
                (int) (settings.heroRotationMs / 1000L)));
        heroSourcesValue.setText(summarizeSections(settings.heroSources));
        showUnavailableItemsSwitch.setChecked(settings.hideUnavailableAndCheckItems);
        showUnavailableBadgeSwitch.setChecked(settings.showUnavailableBadge);
        // Prefer local posters and TMDB fallback are always shown as checked
        preferLocalPostersSwitch.setChecked(true);
        tmdbFallbackSwitch.setChecked(true);
        useOnTheAirSwitch.setChecked(settings.useOnTheAirTv);
        // All five hero sub-rows follow the show-hero flag, so they are dimmed and disabled while
        // the banner is off.
        boolean heroEnabled = settings.showHero;
        setRowEnabled(heroCountRow, heroEnabled);
        setRowEnabled(heroRotationRow, heroEnabled);
        setRowEnabled(autoRotateRow, heroEnabled);
        setRowEnabled(pauseOnFocusRow, heroEnabled);
        setRowEnabled(heroSourcesRow, heroEnabled);
        // A visible-groups row is usable only when its toggle is on and there is at least one
        // group to choose from. With an empty list it stays disabled even if the toggle is on.
        setRowEnabled(visibleMovieCustomGroupsRow, settings.showMovieCustomGroups && !movieGroups.isEmpty());
        setRowEnabled(visibleTvCustomGroupsRow, settings.showTvCustomGroups && !tvGroups.isEmpty());
    }

    /**
     * The row must be non-null. The whole row acts as the click target, and both the switch and
     * the preference key are passed to the handler.
     */
    public final void bindPrefToggle(View row, SwitchCompat toggle, String key) {
        row.setOnClickListener(new ClickDispatcher2(toggle,
                new CallbackHandler(this, key, 5), 29));
    }

    /**
     * Unlike setRowEnabled, this does not tolerate a null row.
     */
    public static void bindRowAction(View row, Runnable action) {
        row.setOnClickListener(new ClickHandler(action, 2));
    }

    // Lists the given custom groups with their visibility toggles
    public final void showCustomGroupsDialog(String title, List<GroupEntity> groups) {
        // An empty list returns without opening a dialog, so no empty dialog appears.
        if (groups.isEmpty()) {
            return;
        }
        final Context context = requireContext();
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_my_wave_section_order, null);
        RecyclerView recyclerView = dialogView.findViewById(R.id.rvZalriRixOrder);
        final ArrayList<WaveOrderItem> items = new ArrayList<>();
        for (GroupEntity group : groups) {
            // Null groups and groups with an id of zero or below are skipped. Each label comes
            // from groupNameById, and each checked state from the current settings.
            if (group != null && group.getId() > 0L) {
                items.add(new WaveOrderItem(SectionSource.ofCustom(group.getId()), groupNameById(group.getId()),
                        settings.isCustomEnabled(group.getId())));
            }
        }
        final SectionOrderAdapter[] adapterHolder = new SectionOrderAdapter[1];
        SectionOrderAdapter adapter = new SectionOrderAdapter(items,
                new EpisodeProgressWriter(items, adapterHolder, 4), true);
        adapterHolder[0] = adapter;
        if (recyclerView != null) {
            StickyFocusLinearLayoutManager layoutManager = new StickyFocusLinearLayoutManager();
            // The same list positioning is used for the section-order dialog below.
            layoutManager.setEdgeCount(4);
            layoutManager.setAnchorFraction(0.5f);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        }

        // Both buttons get null listeners here. The items and the list are handed to the
        // DialogShowHandler attached when the dialog is shown.
        DialogStyler.withShowListener(DialogStyler.createBuilder(context)
                .setTitle(title)
                .setView(dialogView)
                .setNegativeAction(R.string.btn_annuler, null)
                .setPositiveAction(R.string.btn_enregistrer, null),
            new DialogShowHandler(this, items, recyclerView, 5))
            .show();
    }

    public final void showSectionOrderDialog(String title,
                                        ArrayList<SectionSource> availableSections,
                                        List<SectionSource> currentSections,
                                        int mediaMode) {
        final Context context = requireContext();
        // Only mode 2 allows items to be switched on and off. It also shows the hint and adds
        // movie or series labels to custom groups.
        final boolean canToggle = mediaMode == 2;
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_my_wave_section_order, null);
        TextView hint = dialogView.findViewById(R.id.zalvoLinOrderHint);
        RecyclerView recyclerView = dialogView.findViewById(R.id.rvZalriRixOrder);
        if (hint != null && canToggle) {
            hint.setText(getString(R.string.prefs_my_wave_order_hint));
            hint.setVisibility(View.VISIBLE);
        }
        final ArrayList<WaveOrderItem> items = new ArrayList<>();
        for (SectionSource section : availableSections) {
            // A section starts enabled only if it is in the current list. Membership uses
            // SectionSource.equals.
            boolean enabled = currentSections.contains(section);
            WaveOrderItem item = new WaveOrderItem(section, sectionTitle(section), enabled);
            String mediaLabel = null;
            // The movie groups are searched before the TV groups, so an id present in both is
            // labelled as movies. A custom id found in neither list leaves the status null.
            if (section.customId > 0L && mediaMode == 2) {
                for (GroupEntity group : movieGroups) {
                    if (group != null && group.getId() == section.customId) {
                        mediaLabel = getString(R.string.custom_groups_type_movies);
                        break;
                    }
                }
                if (mediaLabel == null) {
                    for (GroupEntity group : tvGroups) {
                        if (group != null && group.getId() == section.customId) {
                            mediaLabel = getString(R.string.custom_groups_type_series);
                            break;
                        }
                    }
                }
            }
            item.status = mediaLabel;
            items.add(item);
        }
        // The initial order keeps the current sections that are still available, in their current
        // order, then adds the remaining available ones in their listed order. Example: available
        // [A,B,C,D] and current [C,X,A] give [C,A,B,D], and X is dropped because it is not
        // available.
        ArrayList<SectionSource> initialOrder = new ArrayList<>();
        for (SectionSource section : currentSections) {
            if (availableSections.contains(section)) {
                initialOrder.add(section);
            }
        }
        for (SectionSource section : availableSections) {
            if (!initialOrder.contains(section)) {
                initialOrder.add(section);
            }
        }
        // Items are rebuilt in the new order by matching each section against a copy of the
        // original items. A section with no matching item is skipped.
        final ArrayList<WaveOrderItem> sourceItems = new ArrayList<>(items);
        items.clear();
        for (SectionSource section : initialOrder) {
            for (WaveOrderItem item : sourceItems) {
                if (item.order.equals(section)) {
                    items.add(item);
                    break;
                }
            }
        }
        // -1 means no row is selected. moveSectionItem refuses to move anything while the value is
        // -1.
        final int[] selectedPosition = new int[] {-1};
        final SectionOrderAdapter[] adapterHolder = new SectionOrderAdapter[1];
        // Every piece of state the move and select logic needs is shared through this object,
        // including the same list, adapter slot and selection array the dialog uses.
        LoginResult moveCallback = new LoginResult();
        moveCallback.fragment = this;
        moveCallback.items = items;
        moveCallback.adapterHolder = adapterHolder;
        moveCallback.selectedPosition = selectedPosition;
        moveCallback.canToggle = canToggle;
        SectionOrderAdapter adapter = new SectionOrderAdapter(items, moveCallback, canToggle);
        adapterHolder[0] = adapter;
        if (recyclerView != null) {
            StickyFocusLinearLayoutManager layoutManager = new StickyFocusLinearLayoutManager();
            layoutManager.setEdgeCount(4);
            layoutManager.setAnchorFraction(0.5f);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        }

        // The dialog listener gets the reordered items, the toggle mode and the media mode.
        DialogStyler.withShowListener(DialogStyler.createBuilder(context)
                .setTitle(title)
                .setView(dialogView)
                .setNegativeAction(R.string.btn_annuler, null)
                .setPositiveAction(R.string.btn_enregistrer, null),
            new DialogShowListener(this, items, canToggle, context, mediaMode, recyclerView))
            .show();
    }

    // Swaps the selected item with its neighbour at position + delta when the selection is at position.
    public static boolean moveSectionItem(ZalriRixSettingsFragment fragment, int targetPosition, int delta, int[] selectedPosition, ArrayList<WaveOrderItem> items, SectionOrderAdapter adapter) {
        // Returns false when nothing is selected or when the selection is on a different row, so
        // the caller can treat the event as unhandled.
        if (selectedPosition[0] == -1 || selectedPosition[0] != targetPosition) {
            return false;
        }
        // Example: selection 2 with delta -1 swaps rows 2 and 1, and the selection moves to 1. At
        // row 0 with delta -1 the target is out of range, so nothing moves but the method still
        // returns true.
        int swapWith = targetPosition + delta;
        if (swapWith >= 0 && swapWith < items.size()) {
            WaveOrderItem tmp = items.get(targetPosition);
            items.set(targetPosition, items.get(swapWith));
            items.set(swapWith, tmp);
            adapter.notifyItemMoved(targetPosition, swapWith);
            selectedPosition[0] = swapWith;
            adapter.setSelectedPosition(selectedPosition[0]);
        }
        return true;
    }

    public final void showNumberInputDialog(String title, int value, int max, SettingsToggleCallback callback) {
        // The dialog is inflated with the themed context that DialogStyler supplies.
        Context context = DialogStyler.themedContext(requireContext());
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_my_wave_number_input, null);
        TextView titleView = dialogView.findViewById(R.id.zalvoLinNumberTitle);
        final EditText input = dialogView.findViewById(R.id.editTextZalriRixNumber);
        if (titleView != null) {
            titleView.setText(title);
        }
        if (input != null) {
            // Numeric input only, prefilled with the current value and with the cursor placed
            // after the last digit.
            input.setInputType(InputType.TYPE_CLASS_NUMBER);
            input.setText(String.valueOf(value));
            input.setSelection(input.getText() != null ? input.getText().length() : 0);
        }
        // The OK button has no listener of its own. Reading and checking the input against max,
        // and passing the result to the callback, is left to the DialogShowListener6 attached at
        // show time.
        DialogStyler.withAlertShowListener(new AlertBuilder(context, R.style.AlertDialogTheme)
                .setView(dialogView)
                .cancelable(true)
                .setPositiveButton(R.string.btn_ok, null)
                .setNegativeButton(R.string.btn_annuler, null), new DialogShowListener6(this, input, max, callback, 2))
                .show();
    }

    public final void showInvalidValueToast(int max) {
        // The message states the allowed range as 1 to max.
        AppUtils.makeCustomToast(requireContext(),
                getString(R.string.prefs_my_wave_invalid_value, 1, max),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Only non-null groups that the settings mark as enabled are counted. The first three names
     * are joined with " / ", and the rest become a "+N" suffix. Example: five enabled groups give
     * "A / B / C +2". If none are enabled, the result is the none text.
     */
    public final String summarizeGroups(List<GroupEntity> groups) {
        if (groups.isEmpty()) {
            return getString(R.string.prefs_my_wave_none);
        }
        StringBuilder builder = new StringBuilder();
        int count = 0;
        for (GroupEntity group : groups) {
            if (group == null || !settings.isCustomEnabled(group.getId())) {
                continue;
            }
            if (count < 3) {
                if (builder.length() > 0) {
                    builder.append(" / ");
                }
                builder.append(groupNameById(group.getId()));
            }
            count++;
        }
        if (count <= 0) {
            return getString(R.string.prefs_my_wave_none);
        }
        if (count > 3) {
            builder.append(" +").append(count - 3);
        }
        return builder.toString();
    }

    /**
     * Looks in the movie groups first, then the TV groups. An unknown id falls back to the generic
     * custom-groups title.
     */
    public final String groupNameById(long groupId) {
        for (GroupEntity group : movieGroups) {
            if (group != null && group.getId() == groupId) {
                return groupDisplayName(group);
            }
        }
        for (GroupEntity group : tvGroups) {
            if (group != null && group.getId() == groupId) {
                return groupDisplayName(group);
            }
        }
        return getString(R.string.custom_groups_header_title);
    }

    /**
     * Unlike summarizeGroups, every entry is counted. Example: four sections give "A / B / C +1",
     * and an empty list gives the none text.
     */
    public final String summarizeSections(List<SectionSource> sections) {
        if (sections.isEmpty()) {
            return getString(R.string.prefs_my_wave_none);
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < sections.size() && i < 3; i++) {
            if (builder.length() > 0) {
                builder.append(" / ");
            }
            builder.append(sectionTitle(sections.get(i)));
        }
        if (sections.size() > 3) {
            builder.append(" +").append(sections.size() - 3);
        }
        return builder.toString();
    }

    public final String sectionTitle(SectionSource section) {
        // A null enum means the source is a custom group, named through its customId.
        if (section.section == null) {
            return groupNameById(section.customId);
        }
        // The switch depends on the enum's declaration order. Reordering the enum changes which
        // label each ordinal gets, and every ordinal from 5 upward falls into the default upcoming
        // label.
        switch (section.section.ordinal()) {
            case 0:
                return getString(R.string.ui_my_wave_last_added);
            case 1:
                return getString(R.string.ui_my_wave_recent_releases);
            case 2:
                return getString(R.string.ui_my_wave_trending);
            case 3:
                return getString(R.string.ui_my_wave_popular);
            case 4:
                return getString(R.string.ui_my_wave_top_rated);
            default:
                return getString(R.string.ui_my_wave_upcoming);
        }
    }

    /**
     * Uses the custom name, then the original name, then the category id, and finally the generic
     * title. TextUtils.isEmpty treats only null and "" as empty, so a name of only spaces is
     * chosen and trims to an empty string.
     */
    public final String groupDisplayName(GroupEntity group) {
        String customName = group.getCustomName();
        if (!TextUtils.isEmpty(customName)) {
            return customName.trim();
        }
        String originalName = group.getOriginalName();
        if (!TextUtils.isEmpty(originalName)) {
            return originalName.trim();
        }
        String categoryId = group.getCategoryId();
        if (!TextUtils.isEmpty(categoryId)) {
            return categoryId.trim();
        }
        return getString(R.string.custom_groups_header_title);
    }

    /**
     * apply writes asynchronously to disk. refresh then reloads the settings and redraws the
     * screen.
     */
    public final void saveIntPref(int value, String key) {
        prefs.edit().putInt(key, value).apply();
        refresh();
    }

    /**
     * A null row is ignored. A disabled row is also dimmed to 40% opacity.
     */
    public static void setRowEnabled(View row, boolean enabled) {
        if (row == null) {
            return;
        }
        row.setEnabled(enabled);
        row.setAlpha(enabled ? 1.0f : 0.4f);
    }

    /**
     * All three views are required. With any one missing, the section is left in its inflated
     * state and gets no listener.
     */
    public static void bindCollapsibleSection(View header, final View content, final View arrow) {
        if (header == null || content == null || arrow == null) {
            return;
        }
        content.setVisibility(View.GONE);
        arrow.setRotation(0f);
        header.setOnClickListener(new ClickDispatcher2(content, arrow, 28));
    }

    /**
     * Walks up from the row itself until it reaches a CardView. It returns null once a parent is
     * not a View, which happens at the top of a tree that is not attached. During onCreateView
     * that top is the inflated root.
     */
    private static View findSettingsBlockContainer(View row) {
        View current = row;
        while (current != null) {
            if (current instanceof androidx.cardview.widget.CardView) {
                return current;
            }
            ViewParent parent = current.getParent();
            if (!(parent instanceof View)) {
                return null;
            }
            current = (View) parent;
        }
        return null;
    }

    /**
     * Appends a custom source for each group with a positive id, unless an equal source is already
     * present. Existing entries keep their order.
     */
    public static void addCustomGroups(ArrayList<SectionSource> target, List<GroupEntity> groups) {
        for (GroupEntity group : groups) {
            if (group != null && group.getId() > 0L) {
                SectionSource grp = SectionSource.ofCustom(group.getId());
                if (!target.contains(grp)) {
                    target.add(grp);
                }
            }
        }
    }

    /**
     * Returns an empty list for null or empty input or for a playlist id of zero or below.
     * Otherwise the result holds the groups of this playlist first, then the all-playlist groups
     * not already included. Example: for playlist 7, with g1 in playlist 7, g2 in all playlists,
     * g3 in playlist 9, and g4 in playlist 7 and all playlists, the result is [g1, g4, g2].
     */
    public static List<GroupEntity> filterGroupsForPlaylist(long playlistId, List<GroupEntity> groups) {
        if (groups == null || groups.isEmpty() || playlistId <= 0L) {
            return Collections.emptyList();
        }
        ArrayList<GroupEntity> result = new ArrayList<>();
        HashSet<Long> ids = new HashSet<>();
        for (GroupEntity group : groups) {
            if (group == null || group.getPlaylistId() != playlistId) {
                continue;
            }
            result.add(group);
            // The ids from the first pass keep the second pass from adding a group that belongs to
            // this playlist and is also flagged for all playlists.
            ids.add(group.getId());
        }
        for (GroupEntity group : groups) {
            if (group == null || !group.isAllPlaylists() || ids.contains(group.getId())) {
                continue;
            }
            result.add(group);
        }
        return result;
    }

}
