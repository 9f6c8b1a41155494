/*
 * Holds one horizontal section row of a grouped film list: a title, a position counter and a
 * nested RecyclerView with a sticky layout manager. It moves focus and scrolling inside the row,
 * reposting focus attempts every 80 ms until the target child is laid out. When a position in the
 * row is still owed to FilmsListAdapter, it arms a 1200 ms fallback runnable. moveToAdjacentGroup
 * hops to the neighbouring section in the outer list and hands focus over through posted tasks.
 * The counter label is recomputed each time the selection changes.
 */
package app.epg;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.scroll.SnapScrollTask;
import app.scroll.SnapSmoothScroller;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.utils.StickyLinearLayoutManager;
import com.albevo.wave_iptv.utils.recyclerview.TopSnappingLinearLayoutManager;

import java.util.Collections;

public final class SectionViewHolder2 extends RecyclerView.ViewHolder {
    public static final int DEFAULT_INDEX = 0;
    public final TextView titleView;
    public final TextView countView;
    public final RecyclerView itemsView;
    public final StickyLinearLayoutManager layoutManager;
    public final FilmsListAdapter adapter;
    public final ChildAttachListener attachListener;
    public GroupScrollState section;
    public FilmsAdapter group;
    public ResultCallback2 callback;
    /**
     * Id passed to FilmsListAdapter.postSectionPosition with each owed position; it stays -1 until
     * assigned.
     */
    public long focusedItemId = -1L;
    /**
     * Index of the selected item in the row; scrollToItem and restoreSelection clamp it into the
     * group's bounds.
     */
    public int selectedIndex = DEFAULT_INDEX;
    /**
     * Together with pendingIndex, this tracks an outstanding focus request; focusChild clears both
     * once the awaited child takes focus.
     */
    public boolean focusPending = false;
    public int pendingIndex = -1;
    /**
     * The one delayed fallback from schedulePendingScroll; replacing or clearing it also removes
     * it from the list's queue.
     */
    public ConditionalRunnable pendingScroll;
    /**
     * pendingTarget is the owed position and pendingChild the row index it belongs to; -1 means
     * none.
     */
    public int pendingTarget = -1;
    public int pendingChild = -1;
    /**
     * Item index carried into the next group by moveToAdjacentGroup; -1 makes it use that group's
     * saved pending scroll instead.
     */
    public int lastFocusIndex = DEFAULT_INDEX;

    public long prefetchToken = 0L;
    public long lastSeenToken = 0L;
    public int totalCount = 0;
    public int lastCount = 0;

    public SectionViewHolder2(FilmsListAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        titleView = (TextView) view.findViewById(R.id.tvSectionGroupName);
        countView = (TextView) view.findViewById(R.id.tvSectionGroupCount);
        itemsView = (RecyclerView) view.findViewById(R.id.rvSectionItems);
        view.getContext();
        layoutManager = new StickyLinearLayoutManager();
        layoutManager.setAnchorFraction(0.5F);
        layoutManager.setEdgeCount(0);
        itemsView.setLayoutManager(layoutManager);
        itemsView.setHasFixedSize(true);
        // FOCUS_AFTER_DESCENDANTS lets an item take focus before the list, which takes it only
        // when no item does.
        itemsView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        itemsView.setFocusable(true);
        itemsView.setFocusableInTouchMode(false);
        itemsView.setLayoutAnimation(null);
        itemsView.setItemAnimator(null);
        itemsView.setClipToPadding(false);
        itemsView.setClipChildren(false);
        // Focus and child-attach listeners both hold this holder, so they can act on its pending
        // focus state.
        itemsView.setOnFocusChangeListener(new FocusPostListener(this, 0));
        attachListener = new ChildAttachListener(this, 1);
        itemsView.addOnChildAttachStateChangeListener(attachListener);
    }

    /**
     * Focuses the item at idx or retries later. desired, when not -1, is a position to report to
     * the adapter once focus lands. depth is the number of attempts already made.
     */
    public final void focusChild(int idx, int desired, int depth) {
        RecyclerView rv = itemsView;
        RecyclerView.LayoutManager lm = rv.getLayoutManager();
        if (lm == null && layoutManager != null) {
            lm = layoutManager;
        }
        // A missing layout manager on the view falls back to the holder's own manager; no manager
        // means the child counts as not found.
        View child = lm != null ? lm.findViewByPosition(idx) : null;
        if (child != null) {
            child.requestFocus();
            // The pending flags clear only when nothing specific was awaited or this child is the
            // awaited one, so a newer request for another index stays pending.
            if (pendingIndex == -1 || pendingIndex == idx) {
                focusPending = false;
                pendingIndex = -1;
            }
            // Once focus lands, the fallback is cancelled and the owed position is reported at
            // once.
            if (desired != -1) {
                clearPendingScroll();
                FilmsListAdapter.postSectionPosition(adapter, focusedItemId, desired);
            }
            return;
        }

        // The child is not laid out yet: retry every 80 ms, giving up after 12 attempts
        if (desired != -1) {
            // Below depth 12, each retry is reposted through NavigationTask with the current
            // depth, and the 1200 ms fallback is re-armed. At depth 12 or more, the owed position
            // is reported anyway, and focus goes to the selected or first focusable item, or else
            // to the list itself.
            if (depth < 12) {
                pendingChild = idx;
                pendingTarget = desired;
                schedulePendingScroll(desired);
                rv.postDelayed(new NavigationTask(this, idx, desired, depth, 0), 80);
            } else {
                schedulePendingScroll(desired);
                FilmsListAdapter.postSectionPosition(adapter, focusedItemId, desired);
                focusPending = false;
                if (!focusFirstFocusable()) {
                    rv.requestFocus();
                }
            }
        } else {
            // With nothing owed, the retries only chase focus, and no fallback or report is
            // involved.
            if (depth < 12) {
                rv.postDelayed(new NavigationTask(this, idx, desired, depth, 1), 80);
            } else {
                focusPending = false;
                if (!focusFirstFocusable()) {
                    rv.requestFocus();
                }
            }
        }
    }

    /**
     * Forgets the owed position and removes the fallback from the queue so it cannot fire later.
     */
    public final void clearPendingScroll() {
        pendingTarget = -1;
        pendingChild = -1;
        ConditionalRunnable localPendingScroll = pendingScroll;
        if (localPendingScroll != null) {
            itemsView.removeCallbacks(localPendingScroll);
            pendingScroll = null;
        }
    }

    /**
     * Tries the item at selectedIndex first, then the first focusable attached child in layout
     * order. The second case adopts that child's adapter position as the selection and updates the
     * section and the counter. Returns false when no attached child is focusable.
     */
    public final boolean focusFirstFocusable() {
        RecyclerView rv = itemsView;
        RecyclerView.LayoutManager lm = rv.getLayoutManager();
        if (lm != null) {
            View defaultChild = lm.findViewByPosition(selectedIndex);
            if (defaultChild != null && defaultChild.isFocusable()) {
                defaultChild.requestFocus();
                return true;
            }
        }
        for (int i = DEFAULT_INDEX; i < rv.getChildCount(); i++) {
            View child = rv.getChildAt(i);
            if (child == null || !child.isFocusable()) {
                continue;
            }
            int pos = rv.getChildAdapterPosition(child);
            // A child without an adapter position still takes focus, but the selection is left as
            // it was.
            if (pos != -1) {
                selectedIndex = pos;
                GroupScrollState sectionState = section;
                if (sectionState != null) {
                    sectionState.setPendingScroll(pos);
                }
                updateCountText(pos);
            }
            child.requestFocus();
            return true;
        }
        return false;
    }

    /**
     * Selects idx in this row, clamped into range, scrolls it into view if needed and posts the
     * focus step. desiredChild, when not -1, is the position owed to the adapter.
     */
    public final void scrollToItem(int idx, int desiredChild) {
        FilmsAdapter groupState = group;
        FilmsListAdapter filmsAdapter = adapter;
        // With no bound group there is nothing to scroll, so the owed position is reported right
        // away.
        if (groupState == null) {
            if (desiredChild != -1) {
                FilmsListAdapter.postSectionPosition(filmsAdapter, focusedItemId, desiredChild);
            }
            return;
        }
        int visibleCount = groupState.items.size();
        RecyclerView rv = itemsView;
        // An empty row that is still loading requests the next page unless exhausted, and it keeps
        // the owed position pending. An empty settled row reports the position at once and focuses
        // the list.
        if (visibleCount == 0) {
            GroupScrollState sectionState = section;
            if (sectionState != null && sectionState.loading) {
                if (!sectionState.exhausted) {
                    filmsAdapter.loader.loadNextPage(sectionState);
                }
                if (desiredChild != -1) {
                    pendingChild = idx;
                    pendingTarget = desiredChild;
                    schedulePendingScroll(desiredChild);
                }
            } else {
                if (desiredChild != -1) {
                    clearPendingScroll();
                    FilmsListAdapter.postSectionPosition(filmsAdapter, focusedItemId, desiredChild);
                }
                rv.requestFocus();
            }
            return;
        }
        int maxIndex = visibleCount - 1;
        // Example: idx 15 with 10 items gives 9, and idx -3 gives 0.
        int safeIdx = Math.max(DEFAULT_INDEX, Math.min(idx, maxIndex));
        selectedIndex = safeIdx;
        GroupScrollState sectionState = section;
        if (sectionState != null) {
            sectionState.setPendingScroll(safeIdx);
        }
        updateCountText(safeIdx);

        // Stopping any running scroll first makes the visible-range check below work on fixed
        // positions.
        rv.stopScroll();

        RecyclerView.LayoutManager lm = rv.getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            LinearLayoutManager llm = (LinearLayoutManager) lm;
            int firstVisible = llm.findFirstVisibleItemPosition();
            int lastVisible = llm.findLastVisibleItemPosition();
            // Scrolls only when the item lies outside the visible range, so a visible selection
            // does not jump.
            if (safeIdx < firstVisible || safeIdx > lastVisible) {
                if (lm instanceof StickyLinearLayoutManager) {
                    ((StickyLinearLayoutManager) lm).scrollToPositionSticky(rv, safeIdx);
                } else {
                    llm.scrollToPosition(safeIdx);
                }
            }
        }

        if (desiredChild != -1) {
            pendingChild = safeIdx;
            pendingTarget = desiredChild;
            schedulePendingScroll(desiredChild);
        } else {
            clearPendingScroll();
        }

        final int finalSelected = safeIdx;
        // Focus is posted rather than requested now, giving the scroll above a chance to lay out
        // the target first.
        rv.post(new DeferredFocusTask(this, finalSelected, desiredChild, 1));
    }

    /**
     * Moves focus to the section delta rows away, e.g. -1 for the row above. Returns true when the
     * move is handled, including a hop already under way or a target outside the list. Returns
     * false when this row has no position, no RecyclerView parent is found, or the target section
     * is empty.
     */
    public final boolean moveToAdjacentGroup(int delta) {
        FilmsListAdapter filmsAdapter = adapter;
        // A pendingItemId other than -1 means a hop is still under way, so the key is consumed
        // without starting another.
        if (filmsAdapter.pendingItemId != -1L) {
            return true;
        }
        int adapterPosition = getBindingAdapterPosition();
        if (adapterPosition == -1) {
            return false;
        }
        int targetIndex = adapterPosition + delta;
        if (targetIndex >= 0 && targetIndex < filmsAdapter.sections.size()) {
            ViewParent parent = itemView.getParent();
            while (parent != null && !(parent instanceof RecyclerView)) {
                parent = parent.getParent();
            }
            RecyclerView parentRecycler = parent instanceof RecyclerView ? (RecyclerView) parent : null;
            if (parentRecycler == null) {
                return false;
            }
            GroupScrollState sectionState = section;
            if (sectionState != null) {
                // This row's selection is saved into its section state before focus leaves it.
                sectionState.setPendingScroll(selectedIndex);
            }
            GroupScrollState nextGroup = (GroupScrollState) filmsAdapter.sections.get(targetIndex);
            // An empty target cannot take focus, so the move is refused; a page is requested only
            // while the group is loading and not exhausted.
            if (Collections.unmodifiableList(
                    nextGroup.items).isEmpty()) {
                if (nextGroup.loading && !nextGroup.exhausted) {
                    filmsAdapter.loader.loadNextPage(nextGroup);
                }
                return false;
            }
            parentRecycler.stopScroll();
            RecyclerView mainRv = filmsAdapter.recyclerView;
            TopSnappingLinearLayoutManager snapTarget = null;
            if (mainRv != null) {
                RecyclerView.LayoutManager mainLm = mainRv.getLayoutManager();
                if (mainLm instanceof TopSnappingLinearLayoutManager) {
                    snapTarget = (TopSnappingLinearLayoutManager) mainLm;
                }
            }
            RecyclerView.LayoutManager parentLm = parentRecycler.getLayoutManager();
            // A TopSnappingLinearLayoutManager on the outer list gets a snapping smooth scroll
            // plus a posted SnapScrollTask; other managers jump to the target instantly.
            if (snapTarget != null) {
                final TopSnappingLinearLayoutManager finalManager = snapTarget;
                SnapSmoothScroller scroller = new SnapSmoothScroller(finalManager, parentRecycler.getContext(), 0);
                scroller.setTargetPosition(targetIndex);
                snapTarget.startSmoothScroll(scroller);
                parentRecycler
                        .post(new SnapScrollTask(finalManager, parentRecycler, targetIndex, 0, 1));
            } else if (parentLm instanceof LinearLayoutManager) {
                ((LinearLayoutManager) parentLm).scrollToPosition(targetIndex);
            } else {
                parentRecycler.scrollToPosition(targetIndex);
            }
            // The preferred item is this row's lastFocusIndex, or else the target's saved pending
            // scroll, each clamped to the target's items; otherwise it is 0.
            int preferredItemIndex = 0;
            if (!Collections.unmodifiableList(
                    nextGroup.items).isEmpty()) {
                if (lastFocusIndex != -1) {
                    preferredItemIndex = FilmsListAdapter.clampPosition(nextGroup, lastFocusIndex);
                } else if (nextGroup.hasPendingScroll) {
                    preferredItemIndex = FilmsListAdapter
                            .clampPosition(nextGroup, Math.max(0, nextGroup.pendingScroll));
                }
            }
            // The target's id goes into pendingItemId, marking the hop as active. A fresh
            // requestCounter value is passed to both tasks with it.
            long groupId = filmsAdapter.pendingItemId = nextGroup.id;
            int callId = ++filmsAdapter.requestCounter;
            EpgUpdateReporter nextGroupRunnable = new EpgUpdateReporter(this, nextGroup, callId, preferredItemIndex);
            RecyclerView mainRecycler = filmsAdapter.recyclerView;
            if (mainRecycler != null) {
                // A one-element array lets the retry task change the attempt count, and every
                // holder of the same array sees the change.
                int[] attempt = { 0 };
                mainRecycler.post(new ScrollRetryTask(filmsAdapter, groupId, nextGroupRunnable,
                        attempt, callId));
            }
        }
        return true;
    }

    /**
     * Re-applies selectedIndex to the row: an empty group scrolls to 0, otherwise the clamped
     * index goes to a posted ConditionalRunnable.
     */
    public final void restoreSelection() {
        FilmsAdapter localGroup = group;
        if (localGroup == null) {
            return;
        }
        StickyLinearLayoutManager localLayoutManager = layoutManager;
        if (localLayoutManager == null) {
            return;
        }
        int size = localGroup.items.size();
        RecyclerView rv = itemsView;
        if (size == 0) {
            localLayoutManager.scrollToPositionSticky(rv, DEFAULT_INDEX);
            return;
        }
        int targetIndex = Math.max(DEFAULT_INDEX, Math.min(selectedIndex, size - 1));
        rv.post(new ConditionalRunnable(this, targetIndex, 1));
    }

    /**
     * Keeps at most one fallback: the previous runnable is removed before a new one is posted 1200
     * ms out, so repeated calls push the deadline back.
     */
    public final void schedulePendingScroll(int targetChild) {
        ConditionalRunnable pendingRunnable = pendingScroll;
        View rv = itemsView;
        if (pendingRunnable != null) {
            rv.removeCallbacks(pendingRunnable);
        }
        pendingScroll = new ConditionalRunnable(this, targetChild, 0);
        rv.postDelayed(pendingScroll, 1200);
    }

    /**
     * Builds the "current of total" label from the bound group and section. Example: desired 4, 10
     * bound items, loadedPage 0 and 10 section items give ordinal min(5, 10) = 5 and total 10.
     */
    public final void updateCountText(int desired) {
        TextView label = this.countView;
        if (label == null) {return;}
        FilmsAdapter actualAdapter = group;
        int itemCount = actualAdapter != null ? actualAdapter.items.size()
                : (section != null ? section.items.size() : DEFAULT_INDEX);

        // A positive loadedPage stands in as the known total; otherwise the section's item count
        // is used.
        int knownTotal = (section != null && section.loadedPage > 0) ? section.loadedPage
                : (section != null ? section.items.size() : 0);
        // With no known total, the bound item count takes its place.
        if (knownTotal <= 0) {knownTotal = Math.max(knownTotal, itemCount);}

        // An empty group shows ordinal 0; otherwise the 1-based ordinal is capped at the known
        // total.
        int currentOrdinal = itemCount == 0 ? 0 : Math.min(Math.max(desired, 0) + 1,
                Math.max(knownTotal, 1));
        int displayTotal = Math.max(Math.max(knownTotal, itemCount), currentOrdinal);
        if (displayTotal == 0 && currentOrdinal > 0) {displayTotal = currentOrdinal;}
        label.setText(adapter.activity.getString(R.string.grouped_section_count, currentOrdinal,
                displayTotal));
    }


    // --- app-vod: the row's scroll listener, replaced on each bind (FilmsListAdapter) ---
    public InfiniteScrollListener selectionHelper;
}
