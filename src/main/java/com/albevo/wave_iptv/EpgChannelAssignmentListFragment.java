/*
 * Shows a playlist's channels for EPG assignment, split into group tabs and narrowed by a text
 * search, and keeps that screen's state when its view is recreated. The arguments give the user,
 * the playlist, a legacy EPG URL and a channel to focus. onViewCreated then either restores a
 * snapshot from the activity-scoped EpgChannelAssignmentStateViewModel, or shows the loading state
 * and runs EpgAssignmentTask3 on the single background executor. channels holds the full list and
 * groups the group records; tabs is built from both, and filteredChannels holds what applyFilter
 * keeps. saveState writes a snapshot on pause and on view teardown, and restoreScrollPosition uses
 * the saved scroll position and focus target once each.
 */
package com.albevo.wave_iptv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;

import app.content.EpgChannelMatcher;
import app.content.UserPrefs;
import app.epg.ChannelCache;
import app.epg.ChannelRecord;
import app.epg.EditorActionListener;
import app.epg.EpgAssignmentTask3;
import app.epg.EpgChannelScrollRunnable;
import app.epg.EpgClickListener3;
import app.epg.FocusHandler;
import app.epg.IdLabelPair;
import app.epg.ItemListAdapter;
import app.epg.KeyHandler;
import app.epg.TabSelectListener;
import app.epg.TextWatcherAdapter;
import app.epg.ViewActionRunnable;
import app.epg.ViewFocusRunnable2;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import androidx.lifecycle.ViewModelProvider;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

public class EpgChannelAssignmentListFragment extends Fragment {

    /**
     * One worker thread runs the submitted tasks one at a time, in submission order. It is shut
     * down in onDestroy, and any execute call after that is rejected with
     * RejectedExecutionException.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * These are raw lists whose elements are cast on every read: channels holds UserPrefs, groups
     * holds the GroupEntity records last passed to buildTabs, tabs holds IdLabelPair entries in
     * display order, and filteredChannels holds the subset that applyFilter keeps.
     */
    public final ArrayList channels = new ArrayList<>();
    public final ArrayList filteredChannels = new ArrayList<>();
    public final ArrayList tabs = new ArrayList<>();
    public final ArrayList groups = new ArrayList<>();

    /**
     * Both ids stay -1 unless the arguments supply them, and any value of 0 or less makes
     * onViewCreated finish the activity.
     */
    public long userId = -1L;
    public long playlistId = -1L;
    public String legacyEpgUrl;
    /**
     * A one-shot target: buildTabs switches to this channel's group and restoreScrollPosition
     * scrolls to it, then resets it to -1.
     */
    public int focusChannelId = -1;
    /**
     * null selects the All tab; any other value is matched against tab ids with sameGroupId.
     */
    public Long selectedGroupId;
    public boolean searchVisible;
    public boolean loading;
    /**
     * Adapter position of the first visible row to scroll back to, or -1 when no scroll is
     * pending.
     */
    public int pendingScrollPosition = -1;

    public Context appContext;
    public EpgChannelMatcher cacheHelper;
    public EpgChannelAssignmentStateViewModel stateViewModel;

    public EditText searchInput;
    public View searchToggle;
    public Button sourcesButton;
    public TabLayout groupTabs;
    public TextView groupSummary;
    public Button autoAssignButton;
    public RecyclerView assignmentList;
    public View emptyView;
    public View loadingOverlay;

    public ItemListAdapter adapter;

    /**
     * onDestroyView removes pendingFocusRunnable from the search field's queue. focusedView and
     * hasFocusRequest record the last view handed to focusWithDebounce or setFocusedView, and
     * lastClickTime with lastClickedViewId drive the 180 ms debounce.
     */
    public ViewFocusRunnable2 pendingFocusRunnable;
    public long lastClickTime = 0;
    public int lastClickedViewId = -1;
    public View focusedView;
    public boolean hasFocusRequest = false;

    /**
     * Updated by the insets listener set in onViewCreated; it is true while the insets report the
     * soft keyboard as visible.
     */
    public boolean imeVisible = false;

    @Override
    public final View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_epg_channel_assignment_list, container, false);
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model is scoped to the activity, so its saved state outlives this fragment's
        // view being destroyed and recreated.
        stateViewModel = new ViewModelProvider(requireActivity())
                .get(EpgChannelAssignmentStateViewModel.class);
        // Missing arguments leave the ids at -1, which onViewCreated treats as invalid.
        Bundle args = getArguments();
        if (args != null) {
            userId = args.getLong("arg_user_id", -1L);
            playlistId = args.getLong("arg_playlist_id", -1L);
            legacyEpgUrl = args.getString("arg_legacy_epg_url");
            focusChannelId = args.getInt("arg_focus_channel_id", -1);
        }
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without positive ids the host activity is finished and every view field stays null,
        // which is why saveState and onDestroyView check those fields for null.
        if (userId <= 0L || playlistId <= 0L || getContext() == null) {
            if (getActivity() != null) {
                getActivity().finish();
            }
            return;
        }

        appContext = requireContext().getApplicationContext();
        cacheHelper = new EpgChannelMatcher(appContext);
        try {
            // A failure here is swallowed so the screen still opens; the same holds for reading
            // the last selected group below.
            ChannelCache.INSTANCE.setActiveSession(userId, playlistId);
        } catch (Exception ignored) {
        }
        // The saved id is used only when it is positive and no group is already selected on this
        // instance.
        if (selectedGroupId == null) {
            try {
                Long saved = ChannelCache.getLastSelectedGroupId();
                if (saved != null && saved > 0) {
                    selectedGroupId = saved;
                }
            } catch (Exception ignored) {
            }
        }

        searchInput = view.findViewById(R.id.etChannelAssignmentSearch);
        searchToggle = view.findViewById(R.id.btnSearchToggle);
        sourcesButton = view.findViewById(R.id.btnListEpgSources);
        groupTabs = view.findViewById(R.id.tabChannelAssignmentGroups);
        groupSummary = view.findViewById(R.id.tvChannelAssignmentGroupSummary);
        autoAssignButton = view.findViewById(R.id.btnAutoAssignSelectedGroup);
        assignmentList = view.findViewById(R.id.rvChannelAssignments);
        emptyView = view.findViewById(R.id.tvChannelAssignmentEmpty);
        loadingOverlay = view.findViewById(R.id.loadingOverlayChannelAssignments);

        // The starting state is read directly because the listener below only fires on the next
        // insets dispatch. getRootWindowInsets returns null for a detached view, which leaves
        // imeVisible false.
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(view);
        boolean ime = false;
        // 8 is the IME insets type
        if (insets != null && insets.isVisible(8)) {
            ime = true;
        }
        imeVisible = ime;

        ViewCompat.setOnApplyWindowInsetsListener(view, (target, windowInsets) -> {
            imeVisible = windowInsets != null && windowInsets.isVisible(8);
            return windowInsets;
        });
        // Asks for a fresh dispatch so the listener receives the current insets.
        ViewCompat.requestApplyInsets(view);

        adapter = new ItemListAdapter(EpgChannelAssignmentListFragment.this, 1);
        requireContext();
        StickyFocusLinearLayoutManager layoutManager = new StickyFocusLinearLayoutManager();
        layoutManager.setEdgeCount(0);
        layoutManager.setAnchorFraction(0.35f);
        layoutManager.stickyEnabled = true;
        assignmentList.setLayoutManager(layoutManager);
        assignmentList.setAdapter(adapter);

        searchInput.setFocusable(true);
        searchInput.setFocusableInTouchMode(true);
        searchInput.setCursorVisible(true);
        try {
            searchInput.setShowSoftInputOnFocus(true);
        } catch (Exception ignored) {
        }
        searchInput.setOnFocusChangeListener(new FocusHandler(this, 7));
        searchInput.setOnClickListener(new EpgClickListener3(this, 1));
        searchInput.setOnKeyListener(new KeyHandler(this, 7));
        searchInput.setOnEditorActionListener(new EditorActionListener(this, 3));
        searchInput.addTextChangedListener(new TextWatcherAdapter(this, 2));

        searchToggle.setOnClickListener(new EpgClickListener3(this, 0));
        if (sourcesButton != null) {
            sourcesButton.setOnClickListener(new EpgClickListener3(this, 2));
        }
        autoAssignButton.setOnClickListener(new EpgClickListener3(this, 3));

        // A saved snapshot is reused only when it belongs to the same user, playlist and legacy
        // EPG URL. saveState writes userId into startMillis and playlistId into endMillis, which
        // is why those fields are compared here.
        EpgChannelAssignmentStateViewModel viewModel = stateViewModel;
        if (viewModel != null) {
            ChannelRecord cachedState = null;
            // The read and the copy both happen under the view model's monitor, the same lock
            // saveState holds when storing, so the copy comes from one complete snapshot.
            synchronized (viewModel) {
                ChannelRecord saved = viewModel.state;
                if (saved != null && saved.startMillis == userId && saved.endMillis == playlistId) {
                    // blank URLs count as missing
                    String currentUrl = (saved.title == null) ? null : saved.title.trim();
                    if (currentUrl != null && currentUrl.isEmpty()) {
                        currentUrl = null;
                    }
                    String expectedUrl = (legacyEpgUrl == null) ? null : legacyEpgUrl.trim();
                    if (expectedUrl != null && expectedUrl.isEmpty()) {
                        expectedUrl = null;
                    }
                    // Example: a saved title of "  " and a null legacyEpgUrl both become null, so
                    // TextUtils.equals treats them as a match.
                    if (TextUtils.equals(currentUrl, expectedUrl)) {
                        cachedState = EpgChannelAssignmentStateViewModel.copyState(viewModel.state);
                    }
                }
            }
            // Restoring fills channels and groups with fresh copies, so later edits to them do not
            // reach the stored snapshot.
            if (cachedState != null) {
                channels.clear();
                channels.addAll(copyChannels(cachedState.entries));
                groups.clear();
                groups.addAll(copyGroups(cachedState.items));
                selectedGroupId = cachedState.sortIndex;
                pendingScrollPosition = cachedState.order;
                // An explicit focus argument takes priority over the saved focus channel.
                if (focusChannelId <= 0 && cachedState.groupIndex > 0) {
                    focusChannelId = cachedState.groupIndex;
                }
                String restoredSearch = cachedState.filter == null ? "" : cachedState.filter;
                // buildTabs gets its own copy of the groups and replaces groups with it; passing
                // null for the count map makes the tab counts come only from channels.
                buildTabs(copyGroups(cachedState.items), null);
                // selected holds the saved searchVisible flag. The two false arguments keep the
                // query text and skip the delayed reveal task.
                setSearchVisible(cachedState.selected, false, false);
                // If the field already shows the restored query, the filter is applied directly.
                // Otherwise setText passes the change to the TextWatcherAdapter attached above,
                // and the cursor is moved to the end.
                if (TextUtils.equals(getSearchText(), restoredSearch)) {
                    applyFilter(restoredSearch);
                } else {
                    searchInput.setText(restoredSearch);
                    if (searchInput.getText() != null) {
                        searchInput.setSelection(searchInput.getText().length());
                    }
                }
                // Loading is cleared before the scroll is restored, so the list is enabled and the
                // empty view can appear.
                setLoading(false);
                restoreScrollPosition();
                return;
            }
        }

        // With no usable snapshot, the loading overlay is shown and EpgAssignmentTask3 runs on the
        // background thread.
        setLoading(true);
        executor.execute(new EpgAssignmentTask3(EpgChannelAssignmentListFragment.this, 1));
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Every pause stores a snapshot, so the latest filter, group and scroll position are
        // available when the view is recreated.
        saveState();
    }

    @Override
    public final void onDestroyView() {
        // Saving happens before any views are released, so the first visible position is read from
        // the live list.
        saveState();
        // Removing the pending focus runnable stops it from running against a destroyed view.
        if (searchInput != null && pendingFocusRunnable != null) {
            searchInput.removeCallbacks(pendingFocusRunnable);
            pendingFocusRunnable = null;
        }
        View root = getView();
        if (root != null) {
            ViewCompat.setOnApplyWindowInsetsListener(root, null);
        }
        focusedView = null;
        hasFocusRequest = false;
        super.onDestroyView();
        if (assignmentList != null) {
            // Detaching the adapter drops the RecyclerView's reference to it.
            assignmentList.setAdapter(null);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Tasks already queued still run after shutdown; new submissions are rejected.
        executor.shutdown();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request 3002 reloads, and the loading state is shown again
        // while it does.
        if (requestCode == 3002 && resultCode == Activity.RESULT_OK) {
            setLoading(true);
            executor.execute(new EpgAssignmentTask3(EpgChannelAssignmentListFragment.this, 1));
        }
    }

    /**
     * Copies the GroupEntity list field by field. A null or empty source gives a new empty list,
     * null elements are dropped, and an element of another type throws ClassCastException.
     */
    public static ArrayList copyGroups(ArrayList source) {
        ArrayList copy = new ArrayList<>();
        if (source == null || source.isEmpty()) {
            return copy;
        }
        for (Object rawGroup : source) {
            GroupEntity group = (GroupEntity) rawGroup;
            if (group == null) {
                continue;
            }
            GroupEntity value = new GroupEntity();
            value.id = group.id;
            value.playlistId = group.playlistId;
            value.categoryId = group.categoryId;
            value.originalName = group.originalName;
            value.customName = group.customName;
            value.type = group.type;
            value.order = group.order;
            value.addedOn = group.addedOn;
            value.isVisible = group.isVisible;
            value.userId = group.userId;
            value.isCustom = group.isCustom;
            value.accentColor = group.accentColor;
            copy.add(value);
        }
        return copy;
    }

    /**
     * Copies the UserPrefs channels the same way, storing a null channelName as an empty string.
     */
    public static ArrayList copyChannels(ArrayList source) {
        ArrayList copy = new ArrayList<>();
        if (source == null || source.isEmpty()) {
            return copy;
        }
        for (Object rawChannel : source) {
            UserPrefs channel = (UserPrefs) rawChannel;
            if (channel == null) {
                continue;
            }
            UserPrefs value = new UserPrefs();
            value.channelId = channel.channelId;
            value.groupId = channel.groupId;
            value.channelName = (channel.channelName == null) ? "" : channel.channelName;
            value.tvgId = channel.tvgId;
            value.mappingCount = channel.mappingCount;
            value.sourceId = channel.sourceId;
            value.strict = channel.strict;
            value.preferredSourceName = channel.preferredSourceName;
            copy.add(value);
        }
        return copy;
    }

    /**
     * The pending position is reset before the scroll is posted, so calling this again does not
     * scroll a second time.
     */
    public final void restoreScrollPosition() {
        if (pendingScrollPosition >= 0 && assignmentList != null) {
            int position = pendingScrollPosition;
            pendingScrollPosition = -1;
            assignmentList.post(new EpgChannelScrollRunnable(EpgChannelAssignmentListFragment.this, position, 0));
        }

        // The focus target is looked up in filteredChannels, so a channel hidden by the current
        // group or query is not found, yet focusChannelId is still reset. While the filtered list
        // is empty, the target is kept. Example: focusChannelId 17 at filtered index 4 posts
        // EpgChannelScrollRunnable with index 4 and variant 1, queued after the scroll posted
        // above.
        if (focusChannelId > 0 && !filteredChannels.isEmpty()) {
            int targetIndex = -1;
            for (int i = 0; i < filteredChannels.size(); i++) {
                UserPrefs channel = (UserPrefs) filteredChannels.get(i);
                if (channel != null && channel.channelId == focusChannelId) {
                    targetIndex = i;
                    break;
                }
            }
            focusChannelId = -1;
            if (targetIndex >= 0) {
                final int finalIdx = targetIndex;
                assignmentList.post(new EpgChannelScrollRunnable(EpgChannelAssignmentListFragment.this, finalIdx, 1));
            }
        }
    }

    public final void saveState() {
        EpgChannelAssignmentStateViewModel viewModel = stateViewModel;
        // Nothing is saved before the views exist. Nothing is saved during a load that has nothing
        // loaded yet, because that would store empty lists over an earlier snapshot.
        if (viewModel == null || searchInput == null || (loading && channels.isEmpty() && groups.isEmpty())) {
            return;
        }

        // The snapshot reuses ChannelRecord fields: startMillis holds userId, endMillis
        // playlistId, title the legacy URL, sortIndex the selected group, order the first visible
        // position, groupIndex the focus channel, filter the query and selected the search
        // visibility.
        ChannelRecord snapshot = new ChannelRecord();
        snapshot.startMillis = userId;
        snapshot.endMillis = playlistId;
        snapshot.title = legacyEpgUrl;
        snapshot.entries = copyChannels(channels);
        snapshot.items = copyGroups(groups);
        snapshot.sortIndex = selectedGroupId;
        if (assignmentList != null && assignmentList.getLayoutManager() instanceof LinearLayoutManager) {
            // findFirstVisibleItemPosition returns -1 for an empty list, and restoreScrollPosition
            // ignores that value.
            snapshot.order = ((LinearLayoutManager) assignmentList.getLayoutManager()).findFirstVisibleItemPosition();
        }
        snapshot.groupIndex = focusChannelId;
        snapshot.filter = getSearchText();
        snapshot.selected = searchVisible;
        System.currentTimeMillis();
        // copyState makes one more copy, so the stored state shares no lists with the snapshot
        // built here.
        synchronized (viewModel) {
            viewModel.state = EpgChannelAssignmentStateViewModel.copyState(snapshot);
        }
    }

    /**
     * Builds the tabs in this order: the All tab first, then one tab for each group with a
     * positive id that has channels, then the ungrouped tab if any channel lacks a group. It then
     * settles selectedGroupId and selects the matching tab.
     */
    public final void buildTabs(List groupRecords, Map channelCountMap) {
        channels.size();

        groups.clear();
        groups.addAll(groupRecords);
        tabs.clear();
        tabs.add(new IdLabelPair(null, getString(R.string.epg_channel_assignment_group_tab_all)));

        // Channels with a null groupId are counted for the ungrouped tab.
        int ungroupedCount = 0;
        for (Object rawChannel : channels) {
            UserPrefs channel = (UserPrefs) rawChannel;
            if (channel != null && channel.groupId == null) {
                ungroupedCount++;
            }
        }

        for (Object rawGroup : groupRecords) {
            GroupEntity group = (GroupEntity) rawGroup;
            // Groups with an id of 0 or less never get a tab.
            if (group == null || group.id <= 0L) {
                continue;
            }
            int count = 0;
            for (Object rawChannel : channels) {
                UserPrefs channel = (UserPrefs) rawChannel;
                if (channel != null && channel.groupId != null && channel.groupId.longValue() == group.id) {
                    count++;
                }
            }
            // A count from channelCountMap replaces the local count and is clamped to at least 0.
            // Example: a group with 3 loaded channels but a map value of 0 gets no tab.
            if (channelCountMap != null) {
                Integer mapValue = (Integer) channelCountMap.get(group.id);
                if (mapValue != null) {
                    count = Math.max(0, mapValue);
                }
            }
            if (count <= 0) {
                continue;
            }
            // Example: group 42 with an empty custom name and an empty originalName gets the label
            // "42"; a custom name equal to the original name is kept as it is.
            String label = group.getCustomName();
            if (TextUtils.isEmpty(label) || TextUtils.equals(label, group.originalName)) {
                // only use as-is if custom exists; otherwise fall back to original name or id
                if (TextUtils.isEmpty(label)) {
                    label = !TextUtils.isEmpty(group.originalName) ? group.originalName : Long.toString(group.id);
                }
            }
            tabs.add(new IdLabelPair(group.id, label));
        }

        // Long.MIN_VALUE stands for the tab of channels without a group
        if (ungroupedCount > 0) {
            tabs.add(new IdLabelPair(Long.MIN_VALUE, getString(R.string.epg_channel_assignment_group_tab_ungrouped)));
        }

        // A focus channel overrides the selection with its own group, or with the ungrouped tab
        // when it has no group.
        if (focusChannelId > 0) {
            UserPrefs targetChannel = null;
            for (Object rawChannel : channels) {
                UserPrefs channel = (UserPrefs) rawChannel;
                if (channel != null && channel.channelId == focusChannelId) {
                    targetChannel = channel;
                    break;
                }
            }
            if (targetChannel != null) {
                selectedGroupId = (targetChannel.groupId != null) ? targetChannel.groupId : Long.MIN_VALUE;
            }
        }

        // A selection with no matching tab, such as a group left without channels, falls back to
        // null, which matches the All tab.
        boolean found = false;
        for (Object rawTab : tabs) {
            IdLabelPair pair = (IdLabelPair) rawTab;
            if (sameGroupId(pair.id, selectedGroupId)) {
                found = true;
                break;
            }
        }
        if (!found) {
            selectedGroupId = null;
        }

        // Clearing the listeners before the rebuild keeps exactly one TabSelectListener attached
        // however often this runs, and each tab is added unselected.
        groupTabs.clearOnTabSelectedListeners();
        groupTabs.removeAllTabs();
        for (Object rawTab : tabs) {
            IdLabelPair pair = (IdLabelPair) rawTab;
            TabLayout.Tab tab = groupTabs.newTab();
            tab.setText(pair.name);
            tab.setTag(pair);
            groupTabs.addTab(tab, false);
        }
        // The listener is attached before select() below, so the initial selection reaches it.
        groupTabs.addOnTabSelectedListener(new TabSelectListener(EpgChannelAssignmentListFragment.this, 0));

        int selectedIndex = -1;
        for (int i = 0; i < tabs.size(); i++) {
            IdLabelPair pair = (IdLabelPair) tabs.get(i);
            if (sameGroupId(pair.id, selectedGroupId)) {
                selectedIndex = i;
                break;
            }
        }
        if (selectedIndex < 0) {
            selectedGroupId = tabs.isEmpty() ? null : ((IdLabelPair) tabs.get(0)).id;
            selectedIndex = 0;
        }
        if (selectedIndex >= 0 && selectedIndex < groupTabs.getTabCount()) {
            TabLayout.Tab selectedTab = groupTabs.getTabAt(selectedIndex);
            if (selectedTab != null) {
                selectedTab.select();
            }
        }

        // EpgAssignmentTask3 variant 3 is queued on the tab strip's message queue instead of
        // running now.
        groupTabs.post(new EpgAssignmentTask3(EpgChannelAssignmentListFragment.this, 3));
        updateSummary();
    }

    /**
     * Compares boxed ids safely when either is null. Two nulls match, which is how the All tab is
     * found, and non-null values are compared as long values, not by reference.
     */
    public static boolean sameGroupId(Long a, Long b) {
        if (a == null && b == null) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        return a.longValue() == b.longValue();
    }

    /**
     * Returns an empty string rather than null when the field is missing or has no text.
     */
    public final String getSearchText() {
        if (searchInput == null) {
            return "";
        }
        return searchInput.getText() == null ? "" : searchInput.getText().toString();
    }

    /**
     * Rebuilds filteredChannels in place from channels. It keeps channels in the selected group
     * whose channelName or tvgId contains the trimmed, lower-cased query. Example: " News "
     * becomes "news" and keeps a channel named "World News HD".
     */
    public final void applyFilter(String query) {
        String filterText = (query == null) ? "" : query.trim().toLowerCase(Locale.ROOT);
        ArrayList nextItems = filteredChannels;
        nextItems.clear();
        for (Object rawChannel : channels) {
            UserPrefs channel = (UserPrefs) rawChannel;
            if (channel == null) {
                continue;
            }
            if (selectedGroupId != null) {
                // The ungrouped tab keeps only channels without a group; any other non-null id
                // needs an equal groupId.
                if (selectedGroupId == Long.MIN_VALUE) {
                    if (channel.groupId != null) {
                        continue;
                    }
                } else if (channel.groupId == null || !selectedGroupId.equals(channel.groupId)) {
                    continue;
                }
            }
            if (!filterText.isEmpty()) {
                String name = (channel.channelName == null) ? "" : channel.channelName.toLowerCase(Locale.ROOT);
                String label = (channel.tvgId == null) ? "" : channel.tvgId.toLowerCase(Locale.ROOT);
                if (!name.contains(filterText) && !label.contains(filterText)) {
                    continue;
                }
            }
            nextItems.add(channel);
        }

        // The whole list is redrawn and the layout animation replayed on every filter change.
        adapter.notifyDataSetChanged();
        assignmentList.scheduleLayoutAnimation();

        // The empty view appears only when nothing matched and no load is running.
        emptyView.setVisibility((nextItems.isEmpty() && !loading) ? View.VISIBLE : View.GONE);
        updateSummary();
    }

    /**
     * Returns the label of the tab that matches selectedGroupId, or the All label when no tab
     * matches, as happens before any tabs are built.
     */
    public final String currentGroupName() {
        for (Object rawTab : tabs) {
            IdLabelPair pair = (IdLabelPair) rawTab;
            if (sameGroupId(pair.id, selectedGroupId)) {
                return pair.name;
            }
        }
        return getString(R.string.epg_channel_assignment_group_tab_all);
    }

    /**
     * Shows the current tab label and the number of filtered channels, then works out whether
     * auto-assign is allowed.
     */
    public final void updateSummary() {
        groupSummary.setText(
                getString(
                        R.string.epg_channel_assignment_group_summary_format,
                        currentGroupName(),
                        filteredChannels.size()));

        Long groupId = selectedGroupId;
        // Auto-assign is disabled for an id of 0 or less other than Long.MIN_VALUE, when no
        // channels are shown, or while loading. Example: selectedGroupId 0 disables it, while
        // Long.MIN_VALUE with 5 shown channels enables it.
        boolean autoEnabled = !((groupId != null && groupId <= 0L && groupId.longValue() != Long.MIN_VALUE)
                || filteredChannels.isEmpty()
                || loading);
        autoAssignButton.setEnabled(autoEnabled);
        // The disabled state is also shown by dimming the button to 60 percent opacity.
        autoAssignButton.setAlpha(autoEnabled ? 1.0f : 0.6f);
    }

    /**
     * Toggles the overlay and disables the list, search, tabs and buttons during a load. The
     * auto-assign button is set by updateSummary, which reads the new loading flag.
     */
    public final void setLoading(boolean isLoading) {
        loading = isLoading;
        if (loadingOverlay != null) {
            loadingOverlay.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        }
        // The list is dimmed to 0.72 opacity during a load.
        assignmentList.setAlpha(isLoading ? 0.72f : 1f);
        assignmentList.setEnabled(!isLoading);
        searchInput.setEnabled(!isLoading);
        groupTabs.setEnabled(!isLoading);
        searchToggle.setEnabled(!isLoading);
        if (sourcesButton != null) {
            sourcesButton.setEnabled(!isLoading);
        }
        emptyView.setVisibility((filteredChannels.isEmpty() && !loading) ? View.VISIBLE : View.GONE);
        updateSummary();
    }

    /**
     * Showing fades the search field in over 250 ms while it slides up 12 pixels into place.
     * Hiding fades it over 200 ms while it moves 8 pixels up, and ViewActionRunnable variant 1
     * runs on it when that animation ends.
     */
    public final void setSearchVisible(boolean visible, boolean forceHideKeyboard, boolean revealWhole) {
        searchVisible = visible;
        if (visible) {
            searchInput.setAlpha(0f);
            searchInput.setTranslationY(12f);
            searchInput.setVisibility(View.VISIBLE);
            searchInput.animate()
                    .alpha(1f)
                    .translationY(0f)
                    .setDuration(250L)
                    .setInterpolator(new DecelerateInterpolator())
                    .start();
            // The delayed task runs 160 ms later, while the fade-in is still in progress.
            if (revealWhole) {
                searchInput.postDelayed(new EpgAssignmentTask3(EpgChannelAssignmentListFragment.this, 0), 160L);
            }
        } else {
            // Hiding always drops the keyboard and the cursor through setFocusedView, whatever
            // forceHideKeyboard says.
            setFocusedView(searchInput, false);
            // When forceHideKeyboard is true, the query is cleared and the list refiltered with no
            // text, which shows every channel of the selected group.
            if (forceHideKeyboard) {
                searchInput.setText("");
                applyFilter(null);
            }

            View targetToHide = searchInput;
            targetToHide.animate()
                    .alpha(0f)
                    .translationY(-8f)
                    .setDuration(200L)
                    .setInterpolator(new AccelerateInterpolator())
                    .withEndAction(new ViewActionRunnable(targetToHide, 1))
                    .start();
            // Focus moves to the list so it does not stay on the field being hidden.
            assignmentList.requestFocus();
        }
    }

    /**
     * Ignores a repeat call for the same view id within 180 ms of the last accepted call. Example:
     * of calls at 1000 and 1100 ms only the first runs, and a call at 1200 ms runs again. Only
     * accepted calls update lastClickTime.
     */
    public final void focusWithDebounce(View target) {
        long now = SystemClock.uptimeMillis();

        if (target.getId() == lastClickedViewId && now - lastClickTime < 180L) {
            return;
        }
        focusedView = target;
        hasFocusRequest = true;
        lastClickTime = now;
        lastClickedViewId = target.getId();

        target.setFocusable(true);
        target.setFocusableInTouchMode(true);
        target.requestFocus();

        // For an edit field, the cursor is shown and placed after the last character.
        if (target instanceof android.widget.EditText) {
            android.widget.EditText edit = (android.widget.EditText) target;
            edit.setCursorVisible(true);
            if (edit.getText() != null) {
                edit.setSelection(edit.getText().length());
            }
        }

        // ViewFocusRunnable2 variant 1 runs 120 ms after the focus request.
        target.postDelayed(new ViewFocusRunnable2(EpgChannelAssignmentListFragment.this, target, 1), 120);
    }

    /**
     * Records the view and the flag, then hides the soft keyboard in two ways. The first goes
     * through InputMethodManager with the view's window token. The second goes through the
     * window's insets controller, and only when the fragment is attached to an activity that has a
     * window.
     */
    public final void setFocusedView(View view, boolean hasRequest) {
        focusedView = view;
        hasFocusRequest = hasRequest;

        android.content.Context ctx = view.getContext();
        android.view.inputmethod.InputMethodManager imm =
            (android.view.inputmethod.InputMethodManager)
                ctx.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        if(isAdded()&&getActivity()!=null&&getActivity().getWindow()!=null)new WindowInsetsControllerCompat(getActivity().getWindow(),view).hide(8);

        // TextView covers EditText, so the search field loses its visible cursor here.
        if (view instanceof android.widget.TextView) {
            ((android.widget.TextView) view).setCursorVisible(false);
        }
    }
}
