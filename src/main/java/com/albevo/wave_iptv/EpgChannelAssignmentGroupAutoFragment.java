/*
 * Builds the list of proposed EPG matches for one channel group and lets the user accept all
 * qualifying proposals, pick a fixed EPG source, or apply the selected ones. onCreate takes the
 * ids from the arguments and shares an activity-scoped EpgChannelAssignmentStateViewModel;
 * onViewCreated wires views and buttons, then either restores a cached snapshot for the same ids
 * or starts loading on a single-thread executor. saveState writes proposals, selection flags,
 * fixed source and scroll position back into the view model cache, keyed by group id. Static
 * predicates on EpgEntry decide which proposals count as eligible or selected, and refreshSummary
 * turns those counts into text and button states.
 */
package com.albevo.wave_iptv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.content.EpgChannelMatcher;
import app.content.EpgEntry;
import app.content.FilterOptions;
import app.epg.ActionRunnable;
import app.epg.EpgAssignmentHost;
import app.epg.EpgGroupAutoClickListener;
import app.epg.ItemListAdapter;
import app.epg.LoadState4;
import app.epg.EpgAssignmentTask2;
import app.epg.ItemSelection;
import app.epg.LoadState;
import app.util.AppUtils;

import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import androidx.lifecycle.ViewModelProvider;

public class EpgChannelAssignmentGroupAutoFragment extends Fragment {
    private static final String ARG_USER_ID = "arg_user_id";
    private static final String ARG_PLAYLIST_ID = "arg_playlist_id";
    private static final String ARG_GROUP_ID = "arg_group_id";
    private static final String ARG_GROUP_NAME = "arg_group_name";
    /**
     * Lower bound on an entry's episode value for accept-all; the restore filter in onViewCreated
     * applies the same bound.
     */
    private static final int MIN_AUTO_EPISODE_DELTA = 80;

    public long userId = -1L;
    public long playlistId = -1L;
    public long groupId = -1L;
    public String groupName;

    public TextView summaryText;
    public RecyclerView proposalList;
    public View emptyView;
    public View loadingOverlay;
    public Button acceptAllButton;
    public Button fixedSourceButton;
    public Button applySelectedButton;
    public Button backButton;

    /**
     * Scoped to the activity, so its cache outlives this fragment; every read and write of cache
     * here sits inside synchronized (model).
     */
    public EpgChannelAssignmentStateViewModel stateViewModel;
    public EpgChannelMatcher repository;
    public ItemListAdapter proposalAdapter;
    /**
     * One worker thread, so submitted tasks run one after another in submission order.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public final ArrayList<ItemSelection> proposals = new ArrayList<ItemSelection>();
    public final ArrayList<FilterOptions> sources = new ArrayList<FilterOptions>();
    public long selectedSourceId = -1L;
    /**
     * While true, refreshSummary keeps both action buttons disabled and saveState skips an empty
     * list.
     */
    public boolean loading = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stateViewModel = new ViewModelProvider(requireActivity()).get(EpgChannelAssignmentStateViewModel.class);
        Bundle args = getArguments();
        if (args != null) {
            userId = args.getLong(ARG_USER_ID, -1L);
            playlistId = args.getLong(ARG_PLAYLIST_ID, -1L);
            groupId = args.getLong(ARG_GROUP_ID, -1L);
            groupName = args.getString(ARG_GROUP_NAME);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_epg_channel_assignment_group_auto, container, false);
    }

    @Override
    public final void onPause() {
        super.onPause();
        saveState();
    }

    @Override
    public final void onDestroyView() {
        // Saved before the adapter is detached, while the list still holds its items and the first
        // visible position can be read.
        saveState();
        super.onDestroyView();
        if (proposalList != null) {
            proposalList.setAdapter(null);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        executor.shutdown();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // groupId only has to differ from -1, while the user and playlist ids must be positive.
        // Invalid arguments leave the screen the way the activity's editor back handling does:
        // pop, finish with result, or show the list.
        if (userId <= 0 || playlistId <= 0 || groupId == -1L || getContext() == null) {
            EpgAssignmentHost host = getAssignmentHost();
            if (host != null) {
                EpgChannelAssignmentActivity activity = (EpgChannelAssignmentActivity) host;
                FragmentManager fm = activity.getSupportFragmentManager();
                if (fm.getBackStackEntryCount() > 0) {
                    fm.popBackStack();
                } else if (activity.returnToCallerOnRootBack) {
                    if (activity.hasPlaylistResult) {
                        Intent intent = new Intent();
                        intent.putExtra("extra_epg_playlist_id", activity.playlistId);
                        activity.setResult(Activity.RESULT_OK, intent);
                    }
                    activity.finish();
                } else {
                    activity.showAssignmentList(-1, false);
                }
            }
            return;
        }

        repository = new EpgChannelMatcher(requireContext().getApplicationContext());

        TextView titleText = view.findViewById(R.id.tvGroupAutoTitle);
        TextView subtitleText = view.findViewById(R.id.tvGroupAutoSubtitle);
        summaryText = view.findViewById(R.id.tvGroupAutoSummary);
        proposalList = view.findViewById(R.id.rvGroupAutoProposals);
        emptyView = view.findViewById(R.id.tvGroupAutoEmpty);
        loadingOverlay = view.findViewById(R.id.loadingOverlayGroupAuto);
        acceptAllButton = view.findViewById(R.id.btnGroupAutoAcceptAll);
        fixedSourceButton = view.findViewById(R.id.btnGroupAutoFixedSource);
        applySelectedButton = view.findViewById(R.id.btnGroupAutoApplySelected);
        backButton = view.findViewById(R.id.btnGroupAutoBack);

        String safeGroupName = !TextUtils.isEmpty(groupName)
                ? groupName
                : getString(R.string.epg_channel_assignment_group_tab_all);
        titleText.setText(getString(R.string.epg_channel_assignment_group_auto_title_with_group, safeGroupName));
        subtitleText.setText(R.string.epg_channel_assignment_group_auto_subtitle);

        proposalAdapter = new ItemListAdapter(this, 0);
        StickyFocusLinearLayoutManager layoutManager = new StickyFocusLinearLayoutManager();
        layoutManager.setEdgeCount(0);
        layoutManager.setAnchorFraction(0.35F);
        layoutManager.stickyEnabled = true;
        proposalList.setLayoutManager(layoutManager);
        proposalList.setAdapter(proposalAdapter);

        backButton.setOnClickListener(new EpgGroupAutoClickListener(this, 0));
        acceptAllButton.setOnClickListener(new EpgGroupAutoClickListener(this, 1));
        if (fixedSourceButton != null) {
            fixedSourceButton.setOnClickListener(new EpgGroupAutoClickListener(this, 2));
        }
        applySelectedButton.setOnClickListener(new EpgGroupAutoClickListener(this, 3));

        // Task 2 is queued before the cache check, so it runs in every valid case; on a cache miss
        // task 3 follows it on the same thread.
        executor.execute(new EpgAssignmentTask2(this, 2));
        LoadState4 cached = null;
        EpgChannelAssignmentStateViewModel model = stateViewModel;
        if (model != null) {
            synchronized (model) {
                LoadState4 stored = (LoadState4) model.cache.get(groupId);
                // A snapshot is used only if its stored user, playlist and group ids, kept in
                // startMs, endMs and positionMs, all match; the fragment works on the copySnapshot
                // result, not the stored object.
                if (stored != null && stored.startMs == userId && stored.endMs == playlistId && stored.positionMs == groupId) {
                    cached = EpgChannelAssignmentStateViewModel.copySnapshot(stored);
                }
            }
        }
        if (cached != null) {
            proposals.clear();
            selectedSourceId = cached.selectedId;
            if (cached.items != null) {
                for (LoadState item : (ArrayList<LoadState>) cached.items) {
                    if (item == null) {
                        continue;
                    }
                    EpgEntry copiedItem = copyCandidate(item.payload);
                    // Restored entries stay when their title has no key, or when they are
                    // different-source matches with episode of at least 80; a titled entry with
                    // episode 60 is dropped. A check mark survives only if the entry still passes
                    // isDifferentEpgSource.
                    if (!hasEpgName(copiedItem) || hasEpgName(copiedItem) && isDifferentEpgSource(copiedItem) && copiedItem.episode >= MIN_AUTO_EPISODE_DELTA) {
                        proposals.add(new ItemSelection(copiedItem,
                                item.loaded && isDifferentEpgSource(copiedItem)));
                    }
                }
            }
            proposalAdapter.notifyDataSetChanged();
            setLoadingState(false);
            refreshSummary();
            if (cached.selectedIndex >= 0 && proposalList != null) {
                proposalList.scrollToPosition(cached.selectedIndex);
            }
            return;
        }
        setLoadingState(true);
        executor.execute(new EpgAssignmentTask2(this, 3));
    }

    /**
     * Each proposal is copied with copyCandidate and the whole snapshot again with copySnapshot
     * before it replaces any earlier snapshot for this group.
     */
    public final void saveState() {
        if (stateViewModel == null) {
            return;
        }
        // Skipping while loading with nothing listed keeps an earlier snapshot from being replaced
        // by an empty one.
        if (loading && proposals.isEmpty()) {
            return;
        }
        LoadState4 snapshot = new LoadState4();
        snapshot.startMs = userId;
        snapshot.endMs = playlistId;
        snapshot.positionMs = groupId;
        snapshot.selectedId = selectedSourceId;
        System.currentTimeMillis();
        if (proposalList != null && proposalList.getLayoutManager() instanceof LinearLayoutManager) {
            snapshot.selectedIndex = ((LinearLayoutManager) proposalList.getLayoutManager()).findFirstVisibleItemPosition();
        }
        for (ItemSelection item : proposals) {
            if (item == null) {
                continue;
            }
            LoadState saved = new LoadState();
            saved.payload = copyCandidate(item.item);
            saved.loaded = item.selected;
            snapshot.items.add(saved);
        }
        EpgChannelAssignmentStateViewModel model = stateViewModel;
        synchronized (model) {
            model.cache.put(snapshot.positionMs, EpgChannelAssignmentStateViewModel.copySnapshot(snapshot));
        }
    }

    public final EpgAssignmentHost getAssignmentHost() {
        return getActivity() instanceof EpgAssignmentHost ? (EpgAssignmentHost) getActivity() : null;
    }

    /**
     * Does nothing once the fragment is detached, so work finishing later is dropped instead of
     * calling requireActivity(), which would throw.
     */
    public final void postToUi(Runnable action) {
        if (!isAdded()) {
            return;
        }
        requireActivity().runOnUiThread(new ActionRunnable(this, action, 14));
    }

    /**
     * Needs the views set in onViewCreated. With 10 proposals, 6 passing isAutoAcceptable and 2
     * checked of which 1 passes isDifferentEpgSource, the format gets 6, 10, 1. Apply stays
     * enabled with nothing selected when a valid fixed source exists.
     */
    public final void refreshSummary() {
        int eligibleCount = 0;
        int selectedCount = 0;
        for (ItemSelection item : proposals) {
            if (item == null) {
                continue;
            }
            EpgEntry proposal = item.item;
            if (isAutoAcceptable(proposal)) {
                eligibleCount++;
            }
            if (item.selected && isDifferentEpgSource(proposal)) {
                selectedCount++;
            }
        }
        summaryText.setText(getString(R.string.epg_channel_assignment_group_auto_summary_format,
                eligibleCount, proposals.size(), selectedCount));
        emptyView.setVisibility(proposals.isEmpty() ? View.VISIBLE : View.GONE);
        acceptAllButton.setEnabled(!loading && eligibleCount > 0);
        applySelectedButton.setEnabled(!loading && (selectedCount > 0 || resolveSourceId(selectedSourceId) > 0L));
        updateFixedSourceLabel();
    }

    /**
     * Returns the id unchanged only when some source has that profileId, otherwise -1; 7 with
     * sources {3, 7} gives 7, and any id with an empty sources list gives -1.
     */
    public final long resolveSourceId(long requestedId) {
        if (requestedId <= 0L) {
            return -1L;
        }
        for (FilterOptions source : sources) {
            if (source == null || source.profileId == null) {
                continue;
            }
            if (source.profileId == requestedId) {
                return requestedId;
            }
        }
        return -1L;
    }

    public final void updateFixedSourceLabel() {
        if (fixedSourceButton == null) {
            return;
        }
        // The resolved id is written back, so a fixed source absent from sources is reset to -1
        // here.
        selectedSourceId = resolveSourceId(selectedSourceId);
        if (selectedSourceId <= 0L) {
            fixedSourceButton.setText(R.string.epg_channel_assignment_group_auto_fixed_source_none);
            return;
        }
        String sourceLabel = "EPG " + selectedSourceId;
        for (FilterOptions source : sources) {
            if (source == null || source.profileId == null) {
                continue;
            }
            if (source.profileId == selectedSourceId) {
                // Prefers query, then filter, each trimmed; a name containing :// gives way to the
                // EPG-number label, and other names are cut to 16 characters.
                String name = source.query != null ? source.query.trim() : "";
                if (TextUtils.isEmpty(name)) {
                    name = source.filter != null ? source.filter.trim() : "";
                }
                // URLs are not shown as labels
                if (!TextUtils.isEmpty(name) && name.contains("://")) {
                    name = "EPG " + selectedSourceId;
                }
                if (TextUtils.isEmpty(name)) {
                    sourceLabel = "EPG " + selectedSourceId;
                } else {
                    sourceLabel = ellipsize(16, name);
                }
                break;
            }
        }
        if (TextUtils.isEmpty(sourceLabel)) {
            sourceLabel = "EPG " + selectedSourceId;
        }
        fixedSourceButton.setText(getString(R.string.epg_channel_assignment_group_auto_fixed_source_format, sourceLabel));
    }

    /**
     * Field-by-field copy used on both restore and save; null group and language become empty
     * strings. source must be non-null.
     */
    public static EpgEntry copyCandidate(EpgEntry source) {
        EpgEntry candidate = new EpgEntry();
        candidate.id = source.id;
        candidate.group = source.group != null ? source.group : "";
        candidate.title = source.title;
        candidate.url = source.url;
        candidate.season = source.season;
        candidate.episode = source.episode;
        candidate.duration = source.duration;
        candidate.description = source.description;
        candidate.position = source.position;
        candidate.logo = source.logo;
        candidate.language = source.language != null ? source.language : "";
        candidate.currentId = source.currentId;
        candidate.sourceName = source.sourceName;
        candidate.epgSourceId = source.epgSourceId;
        candidate.sourceCount = source.sourceCount;
        candidate.playlistChannels = source.playlistChannels;
        return candidate;
    }

    /**
     * True when duration is positive and url normalizes to a non-empty key.
     */
    public static boolean hasPrimaryMatch(EpgEntry candidate) {
        String key = AppUtils.normalizeKey(candidate.url);
        return candidate.duration > 0L && !TextUtils.isEmpty(key);
    }

    public static boolean hasEpgName(EpgEntry candidate) {
        return !TextUtils.isEmpty(AppUtils.normalizeKey(candidate.title));
    }

    /**
     * True only for primary matches whose normalized title is empty or differs from the normalized
     * url; title and url with the same key give false.
     */
    public static boolean isDifferentEpgSource(EpgEntry candidate) {
        if (!hasPrimaryMatch(candidate)) {
            return false;
        }
        if (!hasPrimaryMatch(candidate)) {
            return true;
        }
        final String epgNameKey = AppUtils.normalizeKey(candidate.title);
        final String epgSourceKey = AppUtils.normalizeKey(candidate.url);
        return TextUtils.isEmpty(epgNameKey) || !TextUtils.equals(epgNameKey, epgSourceKey);
    }

    public static boolean isAutoAcceptable(EpgEntry candidate) {
        return isDifferentEpgSource(candidate) && candidate.episode >= MIN_AUTO_EPISODE_DELTA;
    }

    /**
     * Enables or disables all four buttons together; refreshSummary later narrows accept-all and
     * apply by the counts.
     */
    public final void setLoadingState(boolean loading) {
        this.loading = loading;
        if (loadingOverlay != null) {
            loadingOverlay.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
        if (acceptAllButton != null) {
            acceptAllButton.setEnabled(!loading);
        }
        if (fixedSourceButton != null) {
            fixedSourceButton.setEnabled(!loading);
        }
        if (applySelectedButton != null) {
            applySelectedButton.setEnabled(!loading);
        }
        if (backButton != null) {
            backButton.setEnabled(!loading);
        }
        if (proposalList != null) {
            proposalList.setAlpha(loading ? 0.72f : 1f);
        }
    }

    /**
     * Returns value unchanged when it fits or maxLength is 3 or less. Otherwise keeps maxLength-3
     * characters, trims them and appends three dots, so with 16 the result is at most 16 long:
     * International News (18 chars) becomes International followed by the dots. If trimming leaves
     * nothing, the first character is kept.
     */
    public static String ellipsize(int maxLength, String value) {
        if (maxLength <= 3 || value.length() <= maxLength) {
            return value;
        }
        String shortVal = value.substring(0, Math.max(1, maxLength - 3)).trim();
        if (shortVal.isEmpty()) {
            shortVal = value.substring(0, 1);
        }
        return shortVal + "...";
    }

}
