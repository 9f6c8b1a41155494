/*
 * Shows the groups of one content type, chosen by the "type" argument, as a focusable list that
 * the user can reorder, sort and reset. GroupListTask kind 1, started on its own thread from
 * onCreateView, fills the shared groups list, which the adapter, the buttons and the editing code
 * all read. An edit session begins in startEditing, which snapshots the order into originalOrder.
 * It goes on through moveItem, which reorders, reindexes and saves after every move, and it ends
 * in finishEditing, which either restores the snapshot or keeps the new order. Entering edit mode
 * requires premiumChecked, and the back callback is enabled only while editing.
 */
package com.albevo.wave_iptv;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.u0_2;
import androidx.media3.datasource.cache.a_2;
import androidx.media3.exoplayer.audio.c_2;
import androidx.media3.exoplayer.audio.i_2;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.epg.ChannelGroup;
import app.epg.GroupAdapter;
import app.epg.GroupListKeyListener;
import app.epg.GroupListSortClickListener;
import app.epg.GroupListRunnable;
import app.epg.GroupListTask;
import app.epg.Marker;
import app.epg.NameOrderComparator;
import app.epg.StateObserver;
import app.database2.WatchPosition;
import app.session.SubscriptionManager;
import app.util.AppUtils;
import app.util.CallbackRouter;

import com.albevo.wave_iptv.dao.CustomGroupEntryDao;
import com.albevo.wave_iptv.dao.GroupDao;
import com.albevo.wave_iptv.dao.GroupVisibilityDao;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;

import obrafen.ui.DialogStyler;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import favorites.FavoriteCallback;

import app.logging.DebugLogger;

@SuppressWarnings("ALL")
public class GroupListFragment extends Fragment {

    public static final a_2 PRIMARY_ORDER = new a_2(16);
    public static final a_2 SECONDARY_ORDER = new a_2(17);

    /**
     * One of GroupManagementFragment's TAB_ constants, read from the "type" argument. It picks
     * typeKey and the DAO query used in loadCounts.
     */
    public int contentType;
    public String typeKey; // "VOD" | "SERIE" | "LIVE" | ""
    public AppDatabase db;
    public GroupDao groupDao;
    public GroupVisibilityDao groupVisibilityDao;
    public CustomGroupEntryDao customGroupEntryDao;
    /**
     * Must be a CallbackRouter whose target is a GroupManagementFragment, because setEditing casts
     * it that way. Any other Marker throws ClassCastException.
     */
    public Marker changesListener;

    public RecyclerView recyclerView;
    public GroupAdapter adapter;
    /**
     * Final, so finishEditing refills it in place. The adapter, refreshButtons and moveItem all
     * work on this one instance.
     */
    public final ArrayList<ChannelGroup> groups = new ArrayList<>();

    public Button resetOrderButton;
    public Button alphabeticalSortButton;
    public Button resetNamesButton;

    /**
     * Static and single-threaded, so saves from every instance run one at a time in submission
     * order. A later snapshot is never written before an earlier one.
     */
    private static final ExecutorService SAVE_EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * -1 means no row is selected. It is set by startEditing and moveItem, and reset to -1 by
     * finishEditing.
     */
    public int selectedPosition = -1;
    public boolean editing = false;
    /**
     * Checked by ensureEditAllowed before any edit session. It is forced to false when the
     * subscription lookup throws.
     */
    public boolean premiumChecked = false;
    // 1 by default; 2 switches the sort button to its Z-A label
    public int sortMode = 1;

    /**
     * Non-null only between startEditing and finishEditing. It holds copies of the groups taken
     * before the first move of the session.
     */
    public ArrayList<ChannelGroup> originalOrder = null;
    public u0_2 backCallback;

    @Override
    @Nullable
    public final View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_group_list, container, false);

        // getArguments() must be non-null, and showTab in GroupManagementFragment always supplies
        // it. A missing "type" key falls back to films, and a type outside the three tabs gives an
        // empty typeKey.
        contentType = getArguments().getInt("type", GroupManagementFragment.TAB_FILMS);
        typeKey = switch (contentType) {
                case GroupManagementFragment.TAB_FILMS -> "VOD";
                case GroupManagementFragment.TAB_SERIES -> "SERIE";
                case GroupManagementFragment.TAB_LIVE -> "LIVE";
                default -> "";
            };
        db = AppDatabase.getInstance(requireContext());
        groupDao = db.groupDao();
        groupVisibilityDao = db.groupVisibilityDao();
        customGroupEntryDao = db.customGroupEntryDao();

        resetOrderButton = root.findViewById(R.id.buttonGroupResetOriginalOrder);
        alphabeticalSortButton = root.findViewById(R.id.buttonGroupAlphabeticalSort);
        resetNamesButton = root.findViewById(R.id.buttonGroupResetOriginalNames);

        if (resetOrderButton != null) DialogStyler.style(resetOrderButton);
        if (alphabeticalSortButton != null) DialogStyler.style(alphabeticalSortButton);
        if (resetNamesButton != null) DialogStyler.style(resetNamesButton);

        recyclerView = root.findViewById(R.id.recyclerView);
        requireContext();
        RecyclerView.LayoutManager manager = new StickyFocusLinearLayoutManager();
        ((StickyFocusLinearLayoutManager) manager).setEdgeCount(4);
        ((StickyFocusLinearLayoutManager) manager).setAnchorFraction(0.5f);
        recyclerView.setLayoutManager(manager);
        // Declares that adapter changes do not alter the RecyclerView's own size, so it can skip
        // relayout of itself.
        recyclerView.setHasFixedSize(true);

        adapter = new GroupAdapter(this);
        recyclerView.setAdapter(adapter);
        // Change animations are switched off and last 0 ms, so rows rebound after a move, as
        // moveItem does with notifyItemRangeChanged, do not cross-fade. The move itself still
        // animates over 150 ms.
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        if (itemAnimator != null) {
            itemAnimator.setChangeDuration(0);
            itemAnimator.setMoveDuration(150);
            if (itemAnimator instanceof SimpleItemAnimator) {
                ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
            }
        }

        // The same two listener classes serve all three buttons, and kinds 0, 1 and 2 tell the
        // buttons apart for both click and key events.
        if (alphabeticalSortButton != null) {
            alphabeticalSortButton.setOnClickListener(new GroupListSortClickListener(this, 0));
            alphabeticalSortButton.setOnKeyListener(new GroupListKeyListener(this, 0));
        }

        if (resetOrderButton != null) {
            resetOrderButton.setOnClickListener(new GroupListSortClickListener(this, 1));
            resetOrderButton.setOnKeyListener(new GroupListKeyListener(this, 1));
        }

        if (resetNamesButton != null) {
            resetNamesButton.setOnClickListener(new GroupListSortClickListener(this, 2));
            resetNamesButton.setOnKeyListener(new GroupListKeyListener(this, 2));
        }

        // If the subscription state cannot be obtained, the fragment behaves as if there were no
        // premium access, so editing stays gated.
        try {
            SubscriptionManager helper = SubscriptionManager.getInstance(requireContext());
            if (helper != null) {
                helper.premiumStatus.observe(getViewLifecycleOwner(), new StateObserver(this, 1));
            }
        } catch (Exception e) {
            premiumChecked = false;
        }

        // This runs while groups is still empty, so the buttons start disabled and the two reset
        // buttons start hidden.
        refreshButtons();

        // shutdown only refuses new tasks. The submitted task still runs, and the thread ends once
        // it finishes.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new GroupListTask(this, 1));
        executor.shutdown();
        return root;
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tied to the view lifecycle owner, so the callback is removed when this view is
        // destroyed. setEditing enables it only in edit mode.
        backCallback = new u0_2(this, 2);
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), backCallback);
    }

    public void setOnGroupChangesListener(Marker listener) {
        changesListener = listener;
    }

    /**
     * Returns false when there is nothing to focus. If row 0 is attached it takes focus at once.
     * Otherwise the list scrolls to the top and GroupListTask kind 0 is posted to run after that
     * layout; true is returned even though focus has not moved yet.
     */
    public final boolean focusList() {
        if (recyclerView == null || groups.isEmpty()) {
            return false;
        }
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm == null) {
            return false;
        }
        View top = lm.findViewByPosition(0);
        if (top != null && top.requestFocus()) {
            return true;
        }
        recyclerView.scrollToPosition(0);
        recyclerView.post(new GroupListTask(this, 0));
        return true;
    }

    /**
     * Hands focus back to the parent's tab strip through restoreFocus. Does nothing when the
     * parent is not a GroupManagementFragment.
     */
    public final void notifyParentEditing() {
        Fragment parent = getParentFragment();
        if (parent instanceof GroupManagementFragment) {
            ((GroupManagementFragment) parent).restoreFocus();
        }
    }

    /**
     * An out-of-range position, or missing premium access, leaves all state unchanged.
     */
    public final void startEditing(int position) {
        if (position < 0 || position >= groups.size()) {
            return;
        }
        if (!ensureEditAllowed()) {
            return;
        }
        // A manual edit cancels the Z-A order, so the sort button goes back to its A-Z label.
        sortMode = 1;
        // The snapshot is taken only on the first call of a session, so selecting another row
        // later keeps the order from before any move. For example, start at row 2, move it, then
        // start at row 4: a revert still returns to the first order.
        if (!editing) {
            originalOrder = copyGroups(groups);
        }
        selectedPosition = position;
        setEditing(true);
        if (adapter != null) {
            adapter.setSelectedPosition(selectedPosition);
        }
        refreshButtons();
    }

    public final void finishEditing(boolean revert) {
        if (!editing) {
            return;
        }
        // The selected group's id is captured before the state is cleared. If the index is past
        // the end of the current list, the snapshot at the same index supplies the id.
        int currentSelectedPosition = selectedPosition;
        long selectedGroupId = -1;
        if (currentSelectedPosition >= 0 && currentSelectedPosition < groups.size()) {
            selectedGroupId = groups.get(currentSelectedPosition).groupId;
        } else if (currentSelectedPosition >= 0 && originalOrder != null && currentSelectedPosition < originalOrder.size()) {
            selectedGroupId = originalOrder.get(currentSelectedPosition).groupId;
        }

        // A revert rebuilds groups from fresh copies of the snapshot and redraws every row, since
        // any number of rows may have moved.
        if (revert && originalOrder != null) {
            groups.clear();
            for (ChannelGroup g : originalOrder) {
                groups.add(new ChannelGroup(g.displayName, g.originalName, g.customName, g.groupId, g.position, g.originalPosition, g.count));
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        // Clearing originalOrder and selectedPosition ends the session, so the next startEditing
        // takes a new snapshot.
        originalOrder = null;
        selectedPosition = -1;
        setEditing(false);
        if (adapter != null) {
            adapter.setSelectedPosition(selectedPosition);
        }
        refreshButtons();
        // The group is passed by id rather than by index, because a revert may have put it at
        // another position. Posting waits for the updated list to lay out.
        if (selectedGroupId != -1) {
            recyclerView.post(new c_2(this, selectedGroupId, 7));
        }
    }

    /**
     * Keeps three things in step: the flag, the parent's help text, and the back callback, which
     * intercepts back only during an edit.
     */
    public final void setEditing(boolean editing) {
        this.editing = editing;
        if (changesListener != null) {
            ((GroupManagementFragment) ((CallbackRouter) changesListener).target).updateHelpText(editing);
        }
        if (backCallback != null) {
            backCallback.setEnabled(editing);
        }
    }

    /**
     * Reset order is shown only when some group's position differs from its originalPosition, for
     * example positions 0,1,2 against originals 0,2,1. Reset names is shown only when some group
     * is renamed. Both are disabled on an empty list.
     */
    public final void refreshButtons() {
        updateSortButton();

        if (resetOrderButton != null) {
            boolean visible = false;
            for (ChannelGroup group : groups) {
                if (group.position != group.originalPosition) { visible = true; break; }
            }
            resetOrderButton.setVisibility(visible ? View.VISIBLE : View.GONE);
            resetOrderButton.setEnabled(!groups.isEmpty());
        }

        if (resetNamesButton != null) {
            boolean canReset = groups.stream().anyMatch(g -> g.renamed);

            // If the focused reset-names button is about to be hidden, focus moves to another
            // action button so that it is not left on a gone view.
            View currentFocus = getActivity() != null ? getActivity().getCurrentFocus() : null;
            boolean wasFocused = (currentFocus == resetNamesButton);

            resetNamesButton.setVisibility(canReset ? View.VISIBLE : View.GONE);
            resetNamesButton.setEnabled(!groups.isEmpty());

            if (!canReset && wasFocused) {
                focusActionButtons();
            }
        }
    }

    /**
     * sortMode 2 shows the Z-A label, and any other value shows the A-Z label. The button is
     * enabled only when there is at least one group.
     */
    public final void updateSortButton() {
        if (alphabeticalSortButton == null) {
            return;
        }
        if (sortMode == 2) {
            alphabeticalSortButton.setText(R.string.button_group_sort_alpha_za);
        } else {
            alphabeticalSortButton.setText(R.string.button_group_sort_alpha_az);
        }
        alphabeticalSortButton.setEnabled(!groups.isEmpty());
    }

    /**
     * Returns true only when premiumChecked is set. Otherwise it starts the premium check with
     * FavoriteCallback kind 17 and returns false, so the caller's action does not happen now. When
     * the fragment is not added, nothing is shown.
     */
    public final boolean ensureEditAllowed() {
        if (premiumChecked) {
            return true;
        }
        String title = getString(R.string.menu_gestion_des_groupes);
        if (isAdded()) {
            AppUtils.checkPremiumAccess(requireActivity(), title, new FavoriteCallback(this, 17));
        }
        return false;
    }

    /**
     * Tries the buttons in a fixed order: reset order, then sort, then reset names. It skips
     * hidden or disabled buttons and stops at the first one that accepts focus.
     */
    public final void focusActionButtons() {
        if (resetOrderButton != null && resetOrderButton.getVisibility() == View.VISIBLE && resetOrderButton.isEnabled()) {
            if (resetOrderButton.requestFocus()) return;
        }
        if (alphabeticalSortButton != null && alphabeticalSortButton.isEnabled()) {
            if (alphabeticalSortButton.requestFocus()) return;
        }
        if (resetNamesButton != null && resetNamesButton.getVisibility() == View.VISIBLE && resetNamesButton.isEnabled()) {
            resetNamesButton.requestFocus();
        }
    }

    /**
     * The list is copied first so that later moves on the UI thread cannot change what the
     * background save writes. typeKey is captured into a local alongside it.
     */
    public final void saveGroupOrder() {
        ArrayList<ChannelGroup> snapshot = copyGroups(groups);
        String targetTypeKey = typeKey;
        Executor executor = Executors.newSingleThreadExecutor();
        SAVE_EXECUTOR.execute(new i_2(17, this, targetTypeKey, snapshot, executor));
    }

    /**
     * Both positions must be in range, or nothing happens. Removing and then inserting works in
     * either direction: moving 1 to 3 in A,B,C,D,E gives A,C,D,B,E. reindexGroups then sets every
     * position to its index, and rows 1 to 3, whose numbers changed, are rebound with
     * notifyItemRangeChanged(1, 3).
     */
    public static void moveItem(GroupListFragment fragment, int fromAdapterPosition, int toAdapterPosition) {
        if (fromAdapterPosition < 0 || toAdapterPosition < 0 || fromAdapterPosition >= fragment.groups.size() || toAdapterPosition >= fragment.groups.size()) {
            return;
        }
        ChannelGroup moved = fragment.groups.remove(fromAdapterPosition);
        fragment.groups.add(toAdapterPosition, moved);
        reindexGroups(fragment.groups);
        fragment.sortMode = 1;
        fragment.selectedPosition = toAdapterPosition;
        if (fragment.adapter != null) {
            fragment.adapter.notifyItemMoved(fromAdapterPosition, toAdapterPosition);
            int minPos = Math.min(fromAdapterPosition, toAdapterPosition);
            int maxPos = Math.max(fromAdapterPosition, toAdapterPosition);
            int rangeStart = minPos;
            int rangeCount = maxPos - minPos + 1;
            fragment.adapter.notifyItemRangeChanged(rangeStart, rangeCount);
            fragment.adapter.setSelectedPosition(fragment.selectedPosition);
        }
        fragment.refreshButtons();
        // Every single move is saved at once, not only when the session ends.
        fragment.saveGroupOrder();
        fragment.recyclerView.post(new GroupListTask(fragment, 6));
    }

    /**
     * Hides the soft keyboard using the view's window token. A null view is ignored.
     */
    public final void hideKeyboard(View view) {
        if (view == null) return;
        InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Picks the DAO query by contentType and maps each row's timestamp to its position. Null rows
     * are skipped, a repeated timestamp keeps the last row's value, and an unknown type gives an
     * empty map.
     */
    public final HashMap loadCounts(long playlistId, long userKey) {
        HashMap result = new HashMap<>();
        List<WatchPosition> rows;
        switch (contentType) {
            case GroupManagementFragment.TAB_FILMS:
                rows = groupDao.listByUser(playlistId, userKey);
                break;
            case GroupManagementFragment.TAB_SERIES:
                rows = groupDao.listForPlaylistAndUser(playlistId, userKey);
                break;
            case GroupManagementFragment.TAB_LIVE:
                rows = groupDao.listVisible(playlistId, userKey);
                break;
            default:
                rows = Collections.emptyList();
                break;
        }
        for (WatchPosition row : rows) {
            if (row == null) continue;
            result.put(row.timestamp, row.position);
        }
        return result;
    }

    /**
     * Blank and null both give null: "  " gives null, and " News " gives "News".
     */
    public static String trimOrNull(String value) {
        if (value == null) return null;
        String trimmed = value.trim();
        return trimmed.isEmpty() ? null : trimmed;
    }

    /**
     * A blank current name never counts as a change, and a missing original is compared as "".
     * Original "Sport" with current " Sport " gives false, current "Sports" gives true, and a null
     * original with current "News" gives true.
     */
    public static boolean isNameChanged(String original, String current) {
        String trimmedCurrent = trimOrNull(current);
        if (trimmedCurrent == null) {
            return false;
        }
        String trimmedOriginal = trimOrNull(original);
        return !trimmedCurrent.equals(trimmedOriginal == null ? "" : trimmedOriginal);
    }

    /**
     * Builds a new ChannelGroup from each entry's seven constructor values, so setting positions
     * on the copy does not touch the source entries.
     */
    public static ArrayList<ChannelGroup> copyGroups(ArrayList<ChannelGroup> source) {
        ArrayList<ChannelGroup> copy = new ArrayList<>(source.size());
        for (ChannelGroup g : source) {
            copy.add(new ChannelGroup(g.displayName, g.originalName, g.customName, g.groupId, g.position, g.originalPosition, g.count));
        }
        return copy;
    }

    /**
     * Makes each position equal its index, from 0 to size minus 1.
     */
    public static void reindexGroups(List<ChannelGroup> list) {
        for (int i = 0; i < list.size(); i++) {
            list.get(i).position = i;
        }
    }

    /**
     * Collator strength 0 is PRIMARY, which ignores case and accents, so "Émissions" and
     * "emissions" compare as equal. Descending order is the same comparator reversed.
     */
    public static Comparator createSortComparator(boolean ascending) {
        Collator collator = Collator.getInstance(Locale.getDefault());
        collator.setStrength(0);
        Comparator base = new NameOrderComparator(collator, 1);
        if (ascending) {
            return base;
        }
        return base.reversed();
    }

    /**
     * Logs the position and ignores it if it is out of range. Otherwise it posts GroupListRunnable
     * kind 2, so the runnable runs after the current event is handled.
     */
    public static void handleLongClick(GroupListFragment fragment, int position) {
        DebugLogger.logWithValue(position, "*** handleLongClick exécuté pour la position: ", "GroupListFragment");
        if (position < 0 || position >= fragment.groups.size()) {
            return;
        }
        fragment.recyclerView.post(new GroupListRunnable(fragment, position, 2));
    }
}
