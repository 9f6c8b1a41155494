/*
 * Shows a vertical list of media groups, each row holding its own horizontal list of items, and
 * steers D-pad focus within and between rows. The outer adapter keeps a registry from group id to
 * the holder currently bound to it; appendItems and runWhenSectionReady use it to reach a live
 * row, and fall back to rebinding or to polling when no holder is registered. A move to another
 * row is tracked by a shared pending section id plus a generation counter that acts as a token.
 * markPendingSectionFocus issues the token, the holder carries it through focusItemAt and
 * attemptFocusAtIndex, and onSectionFocusSettled or clearPendingSectionFocus release it only while
 * it is still current; key events are swallowed until then. Within a row, a horizontal lock and a
 * time-and-repeat throttle keep one step in flight. Scrolling near the end of a row, or pressing
 * right past its last item, asks the listener for more items.
 */
package com.albevo.wave_iptv;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.utils.StickyLinearLayoutManager;
import com.albevo.wave_iptv.utils.recyclerview.TopSnappingLinearLayoutManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One row per GroupSection in the list passed in; the list is kept by reference, so a caller that
 * changes it must also call the notify methods.
 */
public class GroupedMediaAdapter extends RecyclerView.Adapter<GroupedMediaAdapter.SectionViewHolder> {

    /**
     * Callbacks raised by row holders; the focus and click callbacks fire only when the row's
     * adapter returns a non-null item for the position.
     */
    public interface Listener {
        void onItemFocused(GroupSection section, Object item, int position);
        void onItemClicked(GroupSection section, Object item, int position);
        void onLoadMoreRequested(GroupSection section);
    }

    /**
     * Marks "no row-to-row focus request". Issued tokens start at 1, because
     * markPendingSectionFocus increments the generation from 0 before returning it.
     */
    private static final int NO_PENDING_TOKEN = -1;

    private final FilmsActivity activity;
    private final List<GroupSection> sections;
    private final LayoutInflater inflater;
    private final Listener listener;
    /**
     * Group id to the holder bound to it. bind adds entries; bind and onViewRecycled remove one
     * only while it still points at that holder, so a newer holder for the same id keeps its
     * entry.
     */
    private final Map<Long, SectionViewHolder> holderRegistry = new HashMap<>();
    private RecyclerView parentRecyclerView;
    /**
     * -1 means no request is in flight; any other value locks section navigation. Together with
     * pendingFocusGeneration it forms the token that isFocusRequestCurrent checks.
     */
    private long pendingFocusSectionId = -1;
    private int pendingFocusGeneration = 0;

    public GroupedMediaAdapter(FilmsActivity activity, List<GroupSection> sections, Listener listener) {
        this.activity = activity;
        this.sections = sections;
        this.listener = listener;
        this.inflater = LayoutInflater.from(activity);
    }

    @NonNull
    @Override
    public SectionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_grouped_section, parent, false);
        return new SectionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SectionViewHolder holder, int position) {
        // The holder reuses its inner adapter across binds and only swaps in the new section's
        // items.
        GroupSection section = sections.get(position);
        holder.bind(section);
    }

    @Override
    public int getItemCount() {
        return sections.size();
    }

    @Override
    public void onViewRecycled(@NonNull SectionViewHolder holder) {
        super.onViewRecycled(holder);
        // Removing only on an identity match keeps the entry of another holder that was bound to
        // the same group id later.
        if (holderRegistry.get(holder.boundGroupId) == holder) {
            holderRegistry.remove(holder.boundGroupId);
        }
        // Clears listeners and pending focus state, so a recycled holder stops reacting to
        // requests meant for its previous group.
        holder.cleanup();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept so focusSectionItem, runWhenSectionReady and onSectionFocusSettled can scroll and
        // post on the outer list; each of them returns early, or runs inline, while it is null.
        parentRecyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (parentRecyclerView == recyclerView) {
            parentRecyclerView = null;
        }
    }

    /**
     * When the group's row is bound, pushes the new items into its adapter, refreshes the count
     * label and resumes any pending focus. Otherwise it only marks the row as changed, and the
     * next bind reads section.getItems(), so that path shows only what the section itself already
     * holds.
     */
    public void appendItems(long groupId, List<Object> newItems) {
        SectionViewHolder holder = holderRegistry.get(groupId);
        // The holder is missing when the row is off screen or not bound yet, and a bound holder
        // still lacks an adapter before its first bind finishes.
        if (holder == null || holder.sectionAdapter == null) {
            GroupSection section = findSectionById(groupId);
            if (section != null) {
                int position = sections.indexOf(section);
                if (position >= 0) {
                    notifyItemChanged(position);
                }
            }
            return;
        }

        holder.sectionAdapter.appendMedia(newItems);
        GroupSection section = findSectionById(groupId);
        if (section != null) {
            // Here the label shows the section's loaded and total counts; updateCountIndicatorFor
            // shows the focused position instead.
            holder.tvGroupCount.setText(activity.getString(
                    R.string.grouped_section_count,
                    section.getLoadedCount(),
                    section.getTotalCount()
            ));
        }
        // Resuming is posted, so it runs after the inner list has laid out the appended items.
        holder.onItemsAppended();
    }

    /**
     * Moves focus to item `position` of group `groupId`. It scrolls the outer list to the row if
     * that row is off screen, stores the clamped index on the section, issues a token, and waits
     * for the row's holder to be registered before focusing. Example: position 12 in a 5-item
     * section is clamped to 4.
     */
    public void focusSectionItem(long groupId, int position) {
        if (parentRecyclerView == null) {
            return;
        }

        GroupSection section = findSectionById(groupId);
        if (section == null) {
            return;
        }

        int sectionIndex = sections.indexOf(section);
        if (sectionIndex < 0) {
            return;
        }

        // Stops any fling first, so momentum does not carry the list past the row that was just
        // targeted.
        parentRecyclerView.stopScroll();

        RecyclerView.LayoutManager layoutManager = parentRecyclerView.getLayoutManager();
        boolean alreadyVisible = false;
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            int firstVisible = linearLayoutManager.findFirstVisibleItemPosition();
            int lastVisible = linearLayoutManager.findLastVisibleItemPosition();
            // Uses visible rather than completely visible positions, so a partly shown row counts
            // as visible and is not scrolled.
            alreadyVisible = sectionIndex >= firstVisible && sectionIndex <= lastVisible;
        }

        if (alreadyVisible) {
            // Item already visible - skip manual scrolling.
        } else {
            // Jumps without animation; row-to-row key moves in requestFocusForAdjacentSection use
            // a smooth scroll instead.
            TopSnappingLinearLayoutManager snappingLayoutManager = getTopSnappingLayoutManager();
            if (snappingLayoutManager != null) {
                snappingLayoutManager.scrollToPosition(sectionIndex);
            } else if (layoutManager instanceof LinearLayoutManager) {
                ((LinearLayoutManager) layoutManager).scrollToPosition(sectionIndex);
            } else {
                parentRecyclerView.scrollToPosition(sectionIndex);
            }
        }

        final int clampedPosition = clampItemIndex(section, position);
        // Stored on the section first, so a bind that happens before the holder action runs
        // already restores this index.
        section.setLastFocusedChildPosition(clampedPosition);

        // From here on, section navigation is locked until focus settles or runWhenSectionReady
        // gives up.
        final int requestToken = markPendingSectionFocus(groupId);

        runWhenSectionReady(groupId, requestToken, holder -> {
            // Any later request raises the generation, which makes this action stale, so it is
            // dropped.
            if (!isFocusRequestCurrent(groupId, requestToken)) {
                return;
            }
            holder.focusItemAt(clampedPosition, requestToken);
        });
    }

    public void notifySectionChanged(int position) {
        if (position >= 0 && position < sections.size()) {
            notifyItemChanged(position);
        }
    }

    /**
     * Releases the section lock for a token only if that token is still current. Posting on the
     * outer list defers the release to a later main-thread message; with no list attached it
     * releases at once. NO_PENDING_TOKEN is ignored.
     */
    private void onSectionFocusSettled(long groupId, int token) {
        if (token == NO_PENDING_TOKEN) {
            return;
        }
        Runnable settleCheck = () -> {
            if (isFocusRequestCurrent(groupId, token)) {
                pendingFocusSectionId = -1;
            }
        };
        if (parentRecyclerView != null) {
            parentRecyclerView.post(settleCheck);
        } else {
            settleCheck.run();
        }
    }

    /**
     * Linear scan; when two sections share an id, the first one wins.
     */
    private GroupSection findSectionById(long groupId) {
        for (GroupSection section : sections) {
            if (section.getGroupId() == groupId) {
                return section;
            }
        }
        return null;
    }

    private TopSnappingLinearLayoutManager getTopSnappingLayoutManager() {
        if (parentRecyclerView == null) {
            return null;
        }
        RecyclerView.LayoutManager layoutManager = parentRecyclerView.getLayoutManager();
        if (layoutManager instanceof TopSnappingLinearLayoutManager) {
            return (TopSnappingLinearLayoutManager) layoutManager;
        }
        return null;
    }

    /**
     * Returns 0 for an empty section and otherwise clamps to 0..size-1, e.g. -3 becomes 0 and 7
     * with 5 items becomes 4. It measures section.getItems(); focusItemAt clamps again against the
     * inner adapter's count.
     */
    private int clampItemIndex(GroupSection section, int requestedIndex) {
        List<Object> sectionItems = section.getItems();
        if (sectionItems.isEmpty()) {
            return 0;
        }
        int maxIndex = sectionItems.size() - 1;
        return Math.max(0, Math.min(requestedIndex, maxIndex));
    }

    /**
     * True while any request id is set, whatever its generation, so every row's key handling is
     * held.
     */
    private boolean isSectionNavigationLocked() {
        return pendingFocusSectionId != -1;
    }

    /**
     * Raising the generation makes earlier tokens stale, even tokens issued for the same groupId.
     */
    private int markPendingSectionFocus(long groupId) {
        pendingFocusSectionId = groupId;
        pendingFocusGeneration++;
        return pendingFocusGeneration;
    }

    private boolean isFocusRequestCurrent(long groupId, int token) {
        return pendingFocusSectionId == groupId && pendingFocusGeneration == token;
    }

    /**
     * Takes (token, groupId), the reverse of isFocusRequestCurrent's order.
     */
    private void clearPendingSectionFocus(int token, long groupId) {
        if (isFocusRequestCurrent(groupId, token)) {
            pendingFocusSectionId = -1;
        }
    }

    /**
     * Picks the index to focus in a target row. The directional fallback gives the last item;
     * NO_POSITION gives the remembered index when the section has focus history, or 0 otherwise;
     * any other value gives the incoming column, clamped. Example: moving down from column 6 into
     * a 4-item row gives 3.
     */
    private int resolveTargetChildIndex(GroupSection section, int incomingPosition, boolean useDirectionalFallback) {
        List<Object> sectionItems = section.getItems();
        if (sectionItems.isEmpty()) {
            return 0;
        }

        if (useDirectionalFallback) {
            return clampItemIndex(section, sectionItems.size() - 1);
        }

        if (incomingPosition == RecyclerView.NO_POSITION) {
            if (section.hasFocusHistory()) {
                return clampItemIndex(section, section.getLastFocusedChildPosition());
            }
            return 0;
        }

        return clampItemIndex(section, incomingPosition);
    }

    /**
     * Polls the outer list's queue until a holder for groupId is registered, then runs the action
     * on it. The first check is posted right away, then up to 10 retries follow 40 ms apart, so it
     * gives up about 400 ms after the first check, on the 11th. On giving up it clears the request
     * if still current and, if the outer list lacks focus, focuses the list.
     */
    private void runWhenSectionReady(long groupId, int requestToken, SectionHolderAction action) {
        if (parentRecyclerView == null) {
            return;
        }

        final int maxAttempts = 10;
        // A one-element array lets the anonymous Runnable change the count, since captured locals
        // must be effectively final.
        final int[] attempts = {0};

        Runnable check = new Runnable() {
            @Override
            public void run() {
                SectionViewHolder holder = holderRegistry.get(groupId);
                if (holder != null) {
                    // The action is run as soon as a holder is found; the actions passed in check
                    // the token themselves.
                    action.execute(holder);
                    return;
                }

                if (attempts[0] >= maxAttempts) {
                    if (!parentRecyclerView.hasFocus()) {
                        parentRecyclerView.requestFocus();
                        clearPendingSectionFocus(requestToken, groupId);
                    } else {
                        clearPendingSectionFocus(requestToken, groupId);
                    }
                    return;
                }

                attempts[0]++;
                // Reposting `this` repeats the same check with the raised count.
                parentRecyclerView.postDelayed(this, 40L);
            }
        };

        parentRecyclerView.post(check);
    }

    /**
     * Work to run on a row's holder once runWhenSectionReady finds it registered.
     */
    public interface SectionHolderAction {
        void execute(SectionViewHolder holder);
    }

    /**
     * Holds one row: its title, count label and horizontal item list with its own
     * FilmsRecyclerViewAdapter, created on the first bind and refilled through setMedia
     * afterwards. It also keeps the row's focus state: the remembered index, the horizontal lock
     * with its target, the pending row-to-row token and index, and per-axis throttle timestamps.
     */
    public class SectionViewHolder extends RecyclerView.ViewHolder {
        /**
         * attemptFocusAtIndex retries up to 12 times, 80 ms apart (about 960 ms). Each tokened
         * retry reschedules the 1200 ms cleanup, so stale tracking expires 1200 ms after the last
         * reschedule.
         */
        private static final int PENDING_FOCUS_DELAY_MS = 80;
        private static final int MAX_PENDING_FOCUS_ATTEMPTS = 12;
        /**
         * A fresh press must come 85 ms (horizontal) or 140 ms (vertical) after the last accepted
         * one. Auto-repeats need 170 or 260 ms, and also at least 2 or 3 repeat counts beyond the
         * last accepted repeat.
         */
        private static final long NAVIGATION_BASE_DEBOUNCE_HORIZONTAL_MS = 85L;
        private static final long NAVIGATION_BASE_DEBOUNCE_VERTICAL_MS = 140L;
        private static final long NAVIGATION_LONG_PRESS_INTERVAL_HORIZONTAL_MS = 170L;
        private static final long NAVIGATION_LONG_PRESS_INTERVAL_VERTICAL_MS = 260L;
        private static final int LONG_PRESS_REPEAT_STEP_HORIZONTAL = 2;
        private static final int LONG_PRESS_REPEAT_STEP_VERTICAL = 3;
        private static final long PENDING_FOCUS_EXPIRATION_MS = 1200L;
        private final TextView tvGroupName;
        private final TextView tvGroupCount;
        private final RecyclerView rvItems;
        private final StickyLinearLayoutManager stickyLayoutManager;
        private FilmsRecyclerViewAdapter sectionAdapter;
        /**
         * -1 until the first bind; used as the registry key and for settling tokens.
         */
        private long boundGroupId = -1;
        private int lastFocusedChildPosition = 0;
        private androidx.recyclerview.widget.RecyclerView.OnScrollListener horizontalScrollListener;
        private final androidx.recyclerview.widget.RecyclerView.OnChildAttachStateChangeListener childAttachListener;
        /**
         * Set when a left or right move starts. Cleared when focus lands on
         * pendingHorizontalIndex, softly when a focus attempt gives up, or forced when no more
         * data can arrive for an out-of-range target.
         */
        private boolean horizontalNavigationLocked = false;
        private int pendingHorizontalIndex = RecyclerView.NO_POSITION;
        /**
         * The row-to-row token this row is honouring, with its target index; while set, key
         * navigation and the idle refocus are held off.
         */
        private int pendingSectionFocusToken = NO_PENDING_TOKEN;
        private int pendingSectionFocusIndex = RecyclerView.NO_POSITION;
        private GroupSection boundSection;
        /**
         * The column carried into the neighbouring row on up and down moves.
         */
        private int currentHorizontalPosition = 0;
        /**
         * Runnable that clears the pending token if focus never lands; schedulePendingFocusCleanup
         * keeps at most one posted.
         */
        private Runnable pendingFocusTimeoutRunnable;
        private long lastHorizontalNavEventTs = 0L;
        private long lastVerticalNavEventTs = 0L;
        private int lastHorizontalRepeatHandled = 0;
        private int lastVerticalRepeatHandled = 0;

        public SectionViewHolder(@NonNull View itemView) {
            super(itemView);
            tvGroupName = itemView.findViewById(R.id.tvSectionGroupName);
            tvGroupCount = itemView.findViewById(R.id.tvSectionGroupCount);
            rvItems = itemView.findViewById(R.id.rvSectionItems);
            stickyLayoutManager = new StickyLinearLayoutManager();
            stickyLayoutManager.setAnchorFraction(0.5f);
            stickyLayoutManager.setEdgeCount(0);
            rvItems.setLayoutManager(stickyLayoutManager);
            rvItems.setHasFixedSize(true);
            // Children get focus first; the list itself stays focusable so focusItemAt and
            // attemptFocusAtIndex can fall back to it when no child can take focus.
            rvItems.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            rvItems.setFocusable(true);
            rvItems.setFocusableInTouchMode(false);
            rvItems.setLayoutAnimation(null);
            rvItems.setItemAnimator(null);
            rvItems.setClipToPadding(false);
            rvItems.setClipChildren(false);
            // Before the first bind, focus that lands on the list itself is moved to the
            // remembered item on a later frame; bind swaps in the variant that checks for a
            // pending token.
            rvItems.setOnFocusChangeListener((v, hasFocus) -> handleItemsFocusChange(v, hasFocus));
            // One listener instance is kept, so bind and cleanup can remove exactly the listener
            // that was added.
            childAttachListener = new GroupedMediaAdapterSectionViewHolderClosure(this, GroupedMediaAdapter.this);
            rvItems.addOnChildAttachStateChangeListener(childAttachListener);
        }

        // Static accessors used outside this file.
        public static int getLastFocusedChildPosition(SectionViewHolder holder) {
            return holder.lastFocusedChildPosition;
        }

        public static int getPendingHorizontalIndex(SectionViewHolder holder) {
            return holder.pendingHorizontalIndex;
        }

        public static int getPendingSectionFocusIndex(SectionViewHolder holder) {
            return holder.pendingSectionFocusIndex;
        }

        public static int getPendingSectionFocusToken(SectionViewHolder holder) {
            return holder.pendingSectionFocusToken;
        }

        public static RecyclerView getItemsRecyclerView(SectionViewHolder holder) {
            return holder.rvItems;
        }

        /**
         * Releases the horizontal lock when `position` is the recorded target, or for any position
         * when no target is recorded.
         */
        public static void releaseHorizontalNavigationIfMatched(SectionViewHolder holder, int position) {
            holder.unlockHorizontalNavigationIfMatched(position);
        }

        public static void focusItemAtPosition(SectionViewHolder holder, int position, int token) {
            holder.focusItemAt(position, token);
        }

        /**
         * The order matters: unregister the old id, re-add the listeners that cleanup removed,
         * register the new id, restore the remembered index, create or refill the inner adapter,
         * then replace the load-more scroll listener.
         */
        public void bind(GroupSection section) {
            if (boundGroupId != -1 && holderRegistry.get(boundGroupId) == this) {
                holderRegistry.remove(boundGroupId);
            }

            rvItems.setOnFocusChangeListener((v, hasFocus) -> handleBoundItemsFocusChange(v, hasFocus));
            // Removing before adding leaves exactly one registration, whether or not cleanup ran.
            rvItems.removeOnChildAttachStateChangeListener(childAttachListener);
            rvItems.addOnChildAttachStateChangeListener(childAttachListener);
            tvGroupName.setText(section.getGroupName());

            boundGroupId = section.getGroupId();
            boundSection = section;
            holderRegistry.put(boundGroupId, this);
            // Clamps the stored index to the current items, e.g. stored 9 with 6 items becomes 5.
            lastFocusedChildPosition = clampItemIndex(section, section.getLastFocusedChildPosition());
            updateCountIndicatorFor(lastFocusedChildPosition);

            // Returns at once on the first bind because no adapter exists yet; the call after
            // setMedia does the real scroll on later binds.
            restoreScrollPosition();

            // The listener lambdas read boundSection when they fire, so they follow the holder to
            // whichever group it is bound to later.
            if (sectionAdapter == null) {
                sectionAdapter = new FilmsRecyclerViewAdapter(
                        activity,
                        activity,
                        section.getItems(),
                        FilmsRecyclerViewAdapter.DisplayMode.GROUPED_HORIZONTAL
                );
                sectionAdapter.setOnFocusChangeListener((position, view, hasFocus) ->
                        handleItemFocusChange(boundSection, position, view, hasFocus));
                sectionAdapter.setClickListener((view, position) -> handleItemClick(boundSection, view, position));
                sectionAdapter.setTooltipOptionsListener(activity);
                sectionAdapter.setOnItemKeyListener((view, position, keyCode, event) ->
                        handleKeyEventFromItem(view, position, keyCode, event));
                rvItems.setAdapter(sectionAdapter);
            } else {
                // Notes the focused child's index before setMedia replaces the content it belongs
                // to.
                View previousFocusedView = null;
                int previousChildPosition = RecyclerView.NO_POSITION;
                if (rvItems.hasFocus()) {
                    previousFocusedView = rvItems.getFocusedChild();
                    if (previousFocusedView != null) {
                        previousChildPosition = rvItems.getChildAdapterPosition(previousFocusedView);
                    }
                }
                sectionAdapter.setMedia(section.getItems());
                restoreScrollPosition();

                int desiredIndex;
                // Priority for the index to focus: a pending row-to-row target, then the child
                // that held focus, then the remembered index.
                boolean hadPendingAppendFocus = pendingSectionFocusToken != NO_PENDING_TOKEN
                        && pendingSectionFocusIndex != RecyclerView.NO_POSITION;
                if (hadPendingAppendFocus) {
                    desiredIndex = clampItemIndex(section, pendingSectionFocusIndex);
                } else if (previousChildPosition != RecyclerView.NO_POSITION) {
                    desiredIndex = clampItemIndex(section, previousChildPosition);
                } else {
                    desiredIndex = clampItemIndex(section, lastFocusedChildPosition);
                }

                int restoreToken = pendingSectionFocusToken;

                RecyclerView parent = findParentRecyclerView();
                boolean hasActiveSectionFocus = rvItems.hasFocus();
                boolean parentHasThisSection = parent != null && parent.getFocusedChild() == itemView;
                boolean hasPendingTokenFocus = restoreToken != NO_PENDING_TOKEN;

                // Focus is only moved when this row holds focus, is the outer list's focused
                // child, or has a pending token; otherwise the index is just stored for the next
                // time the row is entered.
                if (hasPendingTokenFocus || hasActiveSectionFocus || parentHasThisSection) {
                    final int scrollToPosition = desiredIndex;
                    // Posted so the layout from setMedia and restoreScrollPosition runs first;
                    // passing the pending token lets a successful focus settle it.
                    rvItems.post(() -> focusItemAt(scrollToPosition, restoreToken));
                } else {
                    lastFocusedChildPosition = desiredIndex;
                    if (boundSection != null) {
                        boundSection.setLastFocusedChildPosition(desiredIndex);
                    }
                }
            }

            if (horizontalScrollListener != null) {
                rvItems.removeOnScrollListener(horizontalScrollListener);
            }

            // Rebuilt on every bind so it captures that bind's section; the old one was removed
            // above to avoid duplicates. Only rightward scrolls count. It requests more when the
            // last visible index reaches itemCount - 4, e.g. 20 items with index 16 visible, as
            // long as the section has more and is not loading.
            horizontalScrollListener = new androidx.recyclerview.widget.RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (dx <= 0) {
                        return;
                    }

                    androidx.recyclerview.widget.RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                    if (!(lm instanceof androidx.recyclerview.widget.LinearLayoutManager)) {
                        return;
                    }

                    androidx.recyclerview.widget.LinearLayoutManager layoutManager = (androidx.recyclerview.widget.LinearLayoutManager) lm;
                    int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                    int itemCount = layoutManager.getItemCount();
                    if (itemCount == 0) {
                        return;
                    }

                    if (lastVisiblePosition >= itemCount - 4) {
                        if (section.hasMore() && !section.isLoading()) {
                            listener.onLoadMoreRequested(section);
                        }
                    }
                }
            };

            rvItems.addOnScrollListener(horizontalScrollListener);
        }

        /**
         * Records the focused item's index on the holder and on the section, updates the count
         * label and tells the listener.
         */
        private void handleItemFocusChange(GroupSection section, int position, View view, boolean hasFocus) {
            if (!hasFocus) {
                return;
            }
            lastFocusedChildPosition = position;
            currentHorizontalPosition = position;
            section.setLastFocusedChildPosition(position);
            updateCountIndicatorFor(position);
            Object media = sectionAdapter.getItem(position);
            if (media != null) {
                listener.onItemFocused(section, media, position);
            }
        }

        private void handleItemClick(GroupSection section, View view, int position) {
            Object media = sectionAdapter.getItem(position);
            if (media != null) {
                listener.onItemClicked(section, media, position);
            }
        }

        /**
         * Key listener installed on every item; it hands D-pad keys to the directional handler.
         */
        private boolean handleKeyEventFromItem(View view, int position, int keyCode, KeyEvent event) {
            return handleDirectionalNavigationFromItem(position, keyCode, event);
        }

        /**
         * Returns true to consume the key. The gates run in order: only ACTION_DOWN counts, then
         * keys are swallowed while a section lock, a pending row token, an inner layout pass or
         * the throttle is active. Only the four D-pad directions are handled; any other key
         * returns false.
         */
        private boolean handleDirectionalNavigationFromItem(int sourcePosition, int keyCode, KeyEvent event) {
            if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) {
                return false;
            }
            if (isSectionNavigationLocked()) {
                return true;
            }

            if (pendingSectionFocusToken != NO_PENDING_TOKEN) {
                return true;
            }
            if (rvItems.isComputingLayout()) {
                return true;
            }

            if (shouldThrottleNavigation(keyCode, event)) {
                return true;
            }

            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_RIGHT: {

                    if (isHorizontalNavigationLocked()) {
                        return true;
                    }
                    if (sectionAdapter == null) {
                        return true;
                    }
                    rvItems.stopScroll();
                    // At the last loaded item with more available, it locks onto the index that
                    // does not exist yet, so resumePendingFocusAfterAppend moves there once items
                    // arrive. The key is consumed even when nothing can load, which keeps focus in
                    // the row.
                    int nextPosition = sourcePosition + 1;
                    int itemCount = sectionAdapter.getItemCount();
                    if (nextPosition >= itemCount) {
                        if (boundSection != null && boundSection.hasMore()) {
                            lockHorizontalNavigation(nextPosition);
                            if (!boundSection.isLoading()) {
                                listener.onLoadMoreRequested(boundSection);
                            }
                        }
                        return true;
                    }
                    lockHorizontalNavigation(nextPosition);
                    focusItemAt(nextPosition);
                    return true;
                }
                case KeyEvent.KEYCODE_DPAD_LEFT: {
                    if (isHorizontalNavigationLocked()) {
                        return true;
                    }
                    rvItems.stopScroll();
                    // At the first item, left hands focus to the activity's menu icon instead of
                    // leaving the row.
                    if (sourcePosition <= 0) {
                        activity.focusStaticMenuIconForCurrentTypePublic();
                        return true;
                    }
                    int previousPosition = Math.max(0, sourcePosition - 1);
                    lockHorizontalNavigation(previousPosition);
                    focusItemAt(previousPosition);
                    return true;
                }
                case KeyEvent.KEYCODE_DPAD_UP: {

                    if (isHorizontalNavigationLocked()) {
                        return true;
                    }
                    // Stores the column so the target row can use it; when no move to the
                    // neighbouring row starts, the current item is focused again.
                    lastFocusedChildPosition = sourcePosition;
                    currentHorizontalPosition = sourcePosition;
                    // requestFocusForAdjacentSection also returns true at the top and bottom
                    // edges, so up on the first row is consumed without any move.
                    if (!requestFocusForAdjacentSection(-1, false)) {
                        focusItemAt(lastFocusedChildPosition);
                    }
                    return true;
                }
                case KeyEvent.KEYCODE_DPAD_DOWN: {

                    if (isHorizontalNavigationLocked()) {
                        return true;
                    }
                    lastFocusedChildPosition = sourcePosition;
                    currentHorizontalPosition = sourcePosition;
                    if (!requestFocusForAdjacentSection(1, false)) {
                        focusItemAt(lastFocusedChildPosition);
                    }
                    return true;
                }
                default:
                    return false;
            }
        }

        private boolean isHorizontalNavigationLocked() {
            return horizontalNavigationLocked;
        }

        /**
         * Throttles each axis on its own. Worked example with right held: repeat 1 after an
         * accepted press (last repeat 0) is a step of 1, under 2, so it is dropped; repeat 2
         * passes if 170 ms have passed since the last accepted event; repeat 3 is dropped again.
         * Dropped events leave the timestamps and repeat counts unchanged.
         */
        private boolean shouldThrottleNavigation(int keyCode, KeyEvent event) {
            if (event == null) {
                return false;
            }
            boolean horizontal = keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT;
            boolean vertical = keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN;
            if (!horizontal && !vertical) {
                return false;
            }

            long now = event.getEventTime();
            // Events with no event time fall back to uptimeMillis, the same clock that KeyEvent
            // times use.
            if (now <= 0L) {
                now = SystemClock.uptimeMillis();
            }
            int repeatCount = event.getRepeatCount();
            long baseInterval = horizontal
                    ? (repeatCount > 0 ? NAVIGATION_LONG_PRESS_INTERVAL_HORIZONTAL_MS : NAVIGATION_BASE_DEBOUNCE_HORIZONTAL_MS)
                    : (repeatCount > 0 ? NAVIGATION_LONG_PRESS_INTERVAL_VERTICAL_MS : NAVIGATION_BASE_DEBOUNCE_VERTICAL_MS);
            long lastTimestamp = horizontal ? lastHorizontalNavEventTs : lastVerticalNavEventTs;
            int lastRepeatHandled = horizontal ? lastHorizontalRepeatHandled : lastVerticalRepeatHandled;
            int requiredRepeatStep = horizontal ? LONG_PRESS_REPEAT_STEP_HORIZONTAL : LONG_PRESS_REPEAT_STEP_VERTICAL;

            if (repeatCount > 0) {
                if (repeatCount <= lastRepeatHandled) {
                    return true;
                }
                if ((repeatCount - lastRepeatHandled) < requiredRepeatStep) {
                    return true;
                }
            }

            if (lastTimestamp != 0L && now - lastTimestamp < baseInterval) {
                return true;
            }

            if (horizontal) {
                lastHorizontalNavEventTs = now;
                lastHorizontalRepeatHandled = repeatCount;
            } else {
                lastVerticalNavEventTs = now;
                lastVerticalRepeatHandled = repeatCount;
            }
            return false;
        }

        private void lockHorizontalNavigation(int targetPosition) {
            horizontalNavigationLocked = true;
            pendingHorizontalIndex = targetPosition;
        }

        private void unlockHorizontalNavigationIfMatched(int position) {
            if (pendingHorizontalIndex == RecyclerView.NO_POSITION || pendingHorizontalIndex == position) {
                horizontalNavigationLocked = false;
                pendingHorizontalIndex = RecyclerView.NO_POSITION;
            }
        }

        /**
         * Keeps pendingHorizontalIndex, so focus that lands on that target later still clears it
         * through unlockHorizontalNavigationIfMatched.
         */
        private void softUnlockHorizontalNavigation() {
            horizontalNavigationLocked = false;
        }

        private void forceUnlockHorizontalNavigation() {
            horizontalNavigationLocked = false;
            pendingHorizontalIndex = RecyclerView.NO_POSITION;
        }

        private void rememberPendingSectionFocus(int position, int token) {
            pendingSectionFocusIndex = position;
            pendingSectionFocusToken = token;
        }

        /**
         * Also cancels any posted timeout, so it cannot clear a token issued later.
         */
        private void clearPendingSectionFocusTracking() {
            pendingSectionFocusToken = NO_PENDING_TOKEN;
            pendingSectionFocusIndex = RecyclerView.NO_POSITION;
            if (pendingFocusTimeoutRunnable != null) {
                rvItems.removeCallbacks(pendingFocusTimeoutRunnable);
                pendingFocusTimeoutRunnable = null;
            }
        }

        /**
         * Acts only if the token is still this row's, and then also releases the adapter-wide
         * section lock.
         */
        private void cleanupPendingFocusToken(int token) {
            if (pendingSectionFocusToken == token) {
                clearPendingSectionFocusTracking();
                clearPendingSectionFocus(token, boundGroupId);
            }
        }

        /**
         * Replaces any earlier timeout, so only the latest token's cleanup is pending.
         */
        private void schedulePendingFocusCleanup(int token) {
            if (pendingFocusTimeoutRunnable != null) {
                rvItems.removeCallbacks(pendingFocusTimeoutRunnable);
            }
            pendingFocusTimeoutRunnable = () -> cleanupPendingFocusToken(token);
            rvItems.postDelayed(pendingFocusTimeoutRunnable, PENDING_FOCUS_EXPIRATION_MS);
        }

        private void handleItemsFocusChange(View view, boolean hasFocus) {
            if (!hasFocus) {
                return;
            }
            rvItems.post(this::focusLastFocusedItem);
        }

        /**
         * Moves focus that lands on the list itself to the remembered item on a later frame,
         * unless a row-to-row token is already steering focus.
         */
        private void handleBoundItemsFocusChange(View view, boolean hasFocus) {
            if (!hasFocus) {
                return;
            }
            rvItems.post(this::focusLastFocusedItemIfIdle);
        }

        /**
         * Returns true when the key is handled and false when the caller should refocus its
         * current item. It returns true for a locked move, for a top or bottom edge, and for a
         * started move; it returns false for an unbound holder, a missing parent list, or an empty
         * target row, after asking that row to load.
         */
        private boolean requestFocusForAdjacentSection(int direction, boolean fromEnd) {
            if (isSectionNavigationLocked()) {
                return true;
            }

            int currentPosition = getBindingAdapterPosition();
            if (currentPosition == RecyclerView.NO_POSITION) {
                return false;
            }
            int targetPosition = currentPosition + direction;
            if (targetPosition < 0 || targetPosition >= sections.size()) {
                return true;
            }
            RecyclerView parent = findParentRecyclerView();
            if (parent == null) {
                return false;
            }
            if (boundSection != null) {
                boundSection.setLastFocusedChildPosition(lastFocusedChildPosition);
            }
            GroupSection targetSection = sections.get(targetPosition);
            if (targetSection.getItems().isEmpty()) {
                if (targetSection.hasMore() && !targetSection.isLoading()) {
                    listener.onLoadMoreRequested(targetSection);
                }
                return false;
            }
            parent.stopScroll();
            TopSnappingLinearLayoutManager snappingLayoutManager = getTopSnappingLayoutManager();
            RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
            if (snappingLayoutManager != null) {
                // This is a smooth scroll, so the target row may bind some time later;
                // runWhenSectionReady polls for its holder.
                snappingLayoutManager.smoothScrollToPosition(parent, null, targetPosition);
            } else if (layoutManager instanceof LinearLayoutManager) {
                ((LinearLayoutManager) layoutManager).scrollToPosition(targetPosition);
            } else {
                parent.scrollToPosition(targetPosition);
            }
            // Uses the column that the caller stored just before this call.
            int desiredChildPosition = resolveTargetChildIndex(targetSection, currentHorizontalPosition, fromEnd);
            int requestToken = markPendingSectionFocus(targetSection.getGroupId());
            runWhenSectionReady(targetSection.getGroupId(), requestToken, holder ->
                    holder.applyAdjacentSectionFocus(targetSection, requestToken, desiredChildPosition));

            return true;
        }

        /**
         * Skips the move if a newer request replaced this one while the holder was being found.
         */
        private void applyAdjacentSectionFocus(GroupSection targetSection, int requestToken, int targetChildPosition) {
            if (!isFocusRequestCurrent(targetSection.getGroupId(), requestToken)) {
                return;
            }

            focusItemAt(targetChildPosition, requestToken);
        }

        private void focusItemAt(int position) {
            focusItemAt(position, NO_PENDING_TOKEN);
        }

        /**
         * Core focus step. With no adapter it only settles the token. With an empty adapter and
         * more to load, it requests items and keeps the token pending for
         * resumePendingFocusAfterAppend; with nothing to load it settles and focuses the list.
         * Otherwise it clamps, e.g. 8 with 5 items gives 4, stores the index, scrolls it into view
         * and posts the lookup.
         */
        private void focusItemAt(int position, int token) {
            if (sectionAdapter == null) {
                if (token != NO_PENDING_TOKEN) {
                    onSectionFocusSettled(boundGroupId, token);
                }
                return;
            }
            int itemCount = sectionAdapter.getItemCount();
            if (itemCount == 0) {
                if (boundSection != null && boundSection.hasMore()) {
                    if (!boundSection.isLoading()) {
                        listener.onLoadMoreRequested(boundSection);
                    }
                    if (token != NO_PENDING_TOKEN) {
                        rememberPendingSectionFocus(position, token);
                        schedulePendingFocusCleanup(token);
                    }
                } else {
                    if (token != NO_PENDING_TOKEN) {
                        clearPendingSectionFocusTracking();
                        onSectionFocusSettled(boundGroupId, token);
                    }
                    rvItems.requestFocus();
                }
                return;
            }
            itemCount = itemCount - 1;
            int targetPosition = Math.max(0, Math.min(position, itemCount));
            lastFocusedChildPosition = targetPosition;
            if (boundSection != null) {
                boundSection.setLastFocusedChildPosition(targetPosition);
            }
            updateCountIndicatorFor(targetPosition);
            rvItems.stopScroll();
            ensureItemVisible(targetPosition);
            if (token != NO_PENDING_TOKEN) {
                rememberPendingSectionFocus(targetPosition, token);
                schedulePendingFocusCleanup(token);
            } else {
                // A direct move without a token drops any leftover pending tracking.
                clearPendingSectionFocusTracking();
            }
            rvItems.post(() -> attemptFocusAtIndex(targetPosition, token, 0));
        }

        /**
         * Looks the child up after layout. Failed lookups retry 80 ms apart up to attempt 12,
         * which is 13 lookups over about 960 ms. On giving up it settles the token but leaves its
         * tracking to the timeout, softly unlocks, and focuses any visible child or else the list.
         */
        private void attemptFocusAtIndex(int position, int token, int attempt) {
            RecyclerView.LayoutManager targetLayoutManager = rvItems.getLayoutManager();
            if (targetLayoutManager == null) {
                // Falls back to the holder's own manager when none is set.
                targetLayoutManager = stickyLayoutManager;
            }

            View child = targetLayoutManager != null ? targetLayoutManager.findViewByPosition(position) : null;
            if (child != null) {
                child.requestFocus();
                // Reaching the target clears the horizontal lock taken by the left or right key.
                unlockHorizontalNavigationIfMatched(position);
                if (token != NO_PENDING_TOKEN) {
                    clearPendingSectionFocusTracking();
                    onSectionFocusSettled(boundGroupId, token);
                }
                return;
            }

            if (token != NO_PENDING_TOKEN) {
                if (attempt >= MAX_PENDING_FOCUS_ATTEMPTS) {
                    schedulePendingFocusCleanup(token);
                    onSectionFocusSettled(boundGroupId, token);
                    softUnlockHorizontalNavigation();
                    if (!focusAnyVisibleChild()) {
                        rvItems.requestFocus();
                    }
                    return;
                }

                rememberPendingSectionFocus(position, token);
                schedulePendingFocusCleanup(token);
                rvItems.postDelayed(() -> retryAttemptFocus(position, token, attempt), PENDING_FOCUS_DELAY_MS);
            } else if (attempt < MAX_PENDING_FOCUS_ATTEMPTS) {
                rvItems.postDelayed(() -> retryAttemptFocus(position, token, attempt), PENDING_FOCUS_DELAY_MS);
            } else {
                softUnlockHorizontalNavigation();
                if (!focusAnyVisibleChild()) {
                    rvItems.requestFocus();
                }
            }
        }

        private void retryAttemptFocus(int position, int token, int attempt) {
            attemptFocusAtIndex(position, token, attempt + 1);
        }

        private void focusLastFocusedItem() {
            if (pendingSectionFocusToken != NO_PENDING_TOKEN) {
                return;
            }
            focusItemAt(lastFocusedChildPosition);
        }

        private void focusLastFocusedItemIfIdle() {
            if (pendingSectionFocusToken != NO_PENDING_TOKEN) {
                return;
            }
            focusItemAt(lastFocusedChildPosition);
        }

        /**
         * Tries the remembered index if it is laid out and focusable; otherwise it takes the first
         * focusable attached child and adopts its position as the remembered one.
         */
        private boolean focusAnyVisibleChild() {
            RecyclerView.LayoutManager layoutManager = rvItems.getLayoutManager();
            if (layoutManager != null) {
                View desiredView = layoutManager.findViewByPosition(lastFocusedChildPosition);
                if (desiredView != null && desiredView.isFocusable()) {
                    desiredView.requestFocus();
                    return true;
                }
            }
            for (int i = 0; i < rvItems.getChildCount(); i++) {
                View child = rvItems.getChildAt(i);
                if (child != null && child.isFocusable()) {
                    int adapterPosition = rvItems.getChildAdapterPosition(child);
                    if (adapterPosition != RecyclerView.NO_POSITION) {
                        lastFocusedChildPosition = adapterPosition;
                        if (boundSection != null) {
                            boundSection.setLastFocusedChildPosition(adapterPosition);
                        }
                        updateCountIndicatorFor(adapterPosition);
                    }
                    child.requestFocus();
                    return true;
                }
            }
            return false;
        }

        /**
         * Called from appendItems; posted so the inner list has laid out the new items.
         */
        public void onItemsAppended() {
            rvItems.post(this::resumePendingFocusAfterAppend);
        }

        /**
         * Resume order: a pending token's index once it is in range; otherwise the horizontal
         * target once loaded; if that target is out of range and no more can come, unlock and go
         * to the last item. Otherwise it refocuses the remembered index, and a lock that still
         * waits for data stays set. A token whose index is still out of range waits for more
         * appends or the timeout.
         */
        private void resumePendingFocusAfterAppend() {
            if (sectionAdapter == null) {
                return;
            }
            if (pendingSectionFocusToken != NO_PENDING_TOKEN) {
                if (pendingSectionFocusIndex != RecyclerView.NO_POSITION
                        && pendingSectionFocusIndex < sectionAdapter.getItemCount()) {
                    focusItemAt(pendingSectionFocusIndex, pendingSectionFocusToken);
                }
                return;
            }
            if (pendingHorizontalIndex != RecyclerView.NO_POSITION) {
                if (pendingHorizontalIndex < sectionAdapter.getItemCount()) {
                    focusItemAt(pendingHorizontalIndex);
                    return;
                }
                if (boundSection == null || !boundSection.hasMore()) {
                    // No further data will arrive; clear the stale lock so navigation can continue.
                    forceUnlockHorizontalNavigation();
                    focusItemAt(Math.max(0, sectionAdapter.getItemCount() - 1));
                    return;
                }
            }
            focusItemAt(Math.max(0, Math.min(lastFocusedChildPosition, sectionAdapter.getItemCount() - 1)));
        }

        /**
         * Walks up to the nearest RecyclerView ancestor of the row, or returns null when the row
         * is detached.
         */
        private RecyclerView findParentRecyclerView() {
            ViewParent parent = itemView.getParent();
            while (parent != null && !(parent instanceof RecyclerView)) {
                parent = parent.getParent();
            }
            return parent instanceof RecyclerView ? (RecyclerView) parent : null;
        }

        /**
         * Scrolls to the remembered index clamped to the adapter's count. The scroll is posted,
         * except for an empty adapter, which scrolls to 0 at once.
         */
        private void restoreScrollPosition() {
            if (sectionAdapter == null || stickyLayoutManager == null) {
                return;
            }

            int itemCount = sectionAdapter.getItemCount();
            if (itemCount == 0) {
                stickyLayoutManager.scrollToPositionSticky(rvItems, 0);
                return;
            }

            int targetPosition = Math.max(0, Math.min(lastFocusedChildPosition, itemCount - 1));
            rvItems.post(() -> stickyLayoutManager.scrollToPositionSticky(rvItems, targetPosition));
        }

        /**
         * Scrolls only when the target lies outside the visible range, preferring the sticky
         * manager's own scroll.
         */
        private void ensureItemVisible(int position) {
            RecyclerView.LayoutManager layoutManager = rvItems.getLayoutManager();
            if (layoutManager == null || !(layoutManager instanceof LinearLayoutManager)) {
                return;
            }

            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            int first = linearLayoutManager.findFirstVisibleItemPosition();
            int last = linearLayoutManager.findLastVisibleItemPosition();
            if (position < first || position > last) {
                if (layoutManager instanceof StickyLinearLayoutManager) {
                    ((StickyLinearLayoutManager) layoutManager).scrollToPositionSticky(rvItems, position);
                } else {
                    linearLayoutManager.scrollToPosition(position);
                }
            }
        }

        /**
         * Builds the current and total values for the label. Total falls back to the section's
         * loaded count, then to the adapter's count, and is raised to at least both. Example:
         * adapter count 3, section totals 0, position 2 gives current min(3, 3) = 3 and total 3;
         * an empty adapter gives current 0.
         */
        private void updateCountIndicatorFor(int position) {
            if (tvGroupCount == null) {
                return;
            }

            int loaded = sectionAdapter != null ? sectionAdapter.getItemCount() : (boundSection != null ? boundSection.getLoadedCount() : 0);
            int total = boundSection != null ? boundSection.getTotalCount() : 0;
            if (total <= 0 && boundSection != null) {
                total = boundSection.getLoadedCount();
            }
            if (total <= 0) {
                total = Math.max(total, loaded);
            }

            int safePosition = Math.max(position, 0);
            int displayCurrent = loaded == 0 ? 0 : Math.min(safePosition + 1, Math.max(total, 1));
            if (loaded > total) {
                total = loaded;
            }
            if (displayCurrent > total) {
                total = displayCurrent;
            }
            if (total == 0 && displayCurrent > 0) {
                total = displayCurrent;
            }

            tvGroupCount.setText(activity.getString(
                    R.string.grouped_section_count,
                    displayCurrent,
                    total
            ));
        }

        /**
         * Runs on recycle. The scroll listener and inner adapter stay, because bind replaces the
         * one and reuses the other. Throttle state is reset, so the next group's first key press
         * is not judged by this group's timing.
         */
        public void cleanup() {
            rvItems.setOnFocusChangeListener(null);
            rvItems.removeOnChildAttachStateChangeListener(childAttachListener);
            boundSection = null;
            forceUnlockHorizontalNavigation();
            clearPendingSectionFocusTracking();
            lastHorizontalNavEventTs = 0L;
            lastVerticalNavEventTs = 0L;
            lastHorizontalRepeatHandled = 0;
            lastVerticalRepeatHandled = 0;
        }
    }
}
