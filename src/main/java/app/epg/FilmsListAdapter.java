/*
 * Drives a vertical list in which each row shows one GroupScrollState section through its own
 * inner FilmsAdapter. Each bind registers the holder in holdersById under the section id, and
 * recycling removes it again, so the toggle check, setActionsVisible and selection only reach rows
 * that are bound right now. selectSection scrolls the outer list to a section, passes a clamped
 * item index to that section, and posts a retry task that carries the number of this request. The
 * recyclerView field is set on attach and cleared on detach, and every method that scrolls or
 * posts checks it first.
 */
package app.epg;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.utils.recyclerview.TopSnappingLinearLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public final class FilmsListAdapter extends RecyclerView.Adapter<SectionViewHolder2> implements Toggleable {
    /**
     * The caller's list is kept by reference, so adapter positions map one-to-one onto its indices
     * and getItemCount follows its size. Any edit made elsewhere still needs a matching notify
     * call.
     */
    public final ArrayList<GroupScrollState> sections;
    public final FilmsActivity activity;
    public final LayoutInflater inflater;
    /**
     * Null while the adapter is detached. In that state postSectionPosition runs its work at once
     * and selectSection does nothing.
     */
    public RecyclerView recyclerView;
    public final Object sectionListener;

    /**
     * Maps a section id to the holder bound to it. An entry is removed only while it still points
     * at the holder being rebound or recycled, so an older holder cannot drop a newer holder's
     * entry for the same id.
     */
    public final HashMap<Long, SectionViewHolder2> holdersById = new HashMap<>();
    /**
     * Holds -1 until selectSection stores the id of the section it was last asked to select.
     */
    public long pendingItemId = -1;
    /**
     * Goes up by one on each selectSection call, and the new value is handed to that call's tasks,
     * so every request carries its own number.
     */
    public int requestCounter = 0;
    /**
     * Copied into each inner adapter's showWatched flag, both on first bind and by
     * setActionsVisible.
     */
    public boolean actionsVisible = false;

    public FilmsListAdapter(FilmsActivity activity, ArrayList<GroupScrollState> sections, Object sectionListener) {
        this.activity = activity;
        this.sections = sections;
        this.sectionListener = sectionListener;
        this.inflater = LayoutInflater.from(activity);
    }

    // Runs the position update on the list's message queue, or right away when the list is detached.
    public static void postSectionPosition(FilmsListAdapter adapter, long id, int position) {
        // A position of -1 means there is nothing to select, and no runnable is created.
        if (position != -1) {
            View view = adapter.recyclerView;
            SectionPositionRunnable runnable = new SectionPositionRunnable(adapter, position, 1, id);
            if (view != null) {
                view.post(runnable);
            } else {
                runnable.run();
            }
        }
    }

    @Override
    public boolean isToggled() {
        // An empty list returns false without touching the map.
        if (sections.isEmpty()) return false;
        for (GroupScrollState section : sections) {
            // Null sections and sections with no items are skipped before any lookup.
            if (section == null || ((!section.hasMore && section.items.size() == 0) || section.items.size() == 0)) continue;
            // Only sections with a bound holder are checked. A section whose row has been recycled
            // is out of the map, so it counts as not toggled.
            SectionViewHolder2 holder = holdersById.get(section.id);
            FilmsAdapter adapter = (holder != null) ? holder.group : null;
            if (adapter != null && adapter.hasToggledItem()) return true;
        }
        return false;
    }

    /**
     * Linear search that returns the first section with a matching id, or null when none matches.
     */
    public GroupScrollState findSectionById(long id) {
        for (GroupScrollState section : sections) {
            if (section.id == id) return section;
        }
        return null;
    }

    @NonNull @Override public SectionViewHolder2 onCreateViewHolder(@NonNull ViewGroup parent, int type) {
        return new SectionViewHolder2(this, inflater.inflate(R.layout.item_grouped_section, parent, false));
    }

    @Override public void onBindViewHolder(@NonNull SectionViewHolder2 holder, int position) {
        GroupScrollState section = sections.get(position);
        FilmsListAdapter owner = holder.adapter;
        // The holder may still be registered under the section it showed before. That old entry is
        // dropped, but only if it points at this holder, before the holder is registered under the
        // new id.
        if (holder.focusedItemId != -1 && owner.holdersById.get(holder.focusedItemId) == holder) owner.holdersById.remove(holder.focusedItemId);

        // The attach listener is removed and then added again, so repeated binds never stack
        // copies of the same listener.
        holder.itemsView.setOnFocusChangeListener(new FocusPostListener(holder, 1));
        holder.itemsView.removeOnChildAttachStateChangeListener(holder.attachListener);
        holder.itemsView.addOnChildAttachStateChangeListener(holder.attachListener);

        holder.titleView.setText(section.name);
        // Follows headersEnabled. setHeadersEnabled rebinds every row so that this line runs
        // again.
        holder.titleView.setVisibility(headersEnabled ? View.VISIBLE : View.GONE);
        holder.focusedItemId = section.id;
        holder.section = section;
        owner.holdersById.put(holder.focusedItemId, holder);

        // The start index comes from the section's pendingScroll, with negatives raised to 0 and
        // then clamped. For example, 12 with 5 items gives 4, and -1 gives 0.
        holder.selectedIndex = clampPosition(section, Math.max(0, section.pendingScroll));
        holder.updateCountText(holder.selectedIndex);
        holder.restoreSelection();

        // The first bind creates the inner adapter and wires its listeners. Later binds swap
        // items and rewire the handlers that refer to the section.
        if (holder.group == null) {
            holder.group = new FilmsAdapter(owner.activity, owner.activity, Collections.unmodifiableList(section.items), 2);
            // A newly made inner adapter takes the current actionsVisible value, and it is
            // refreshed only if the flag actually changed.
            if (holder.group.showWatched != owner.actionsVisible) {
                holder.group.showWatched = owner.actionsVisible;
                holder.group.notifyDataSetChanged();
            }
            holder.group.setOnFocusChangeListener(new androidx.media3.exoplayer.analytics.a_2(holder, section, 24));
            holder.group.clickHandler = new ItemClickHandler(holder, section);
            holder.group.extraListener = owner.activity;
            holder.group.setOnItemKeyListener(new ItemClickHandler(holder));
            holder.itemsView.setAdapter(holder.group);
        } else {
            View focusedChild;
            // Records which child held focus before the items are swapped, so the same position
            // can be selected again afterwards.
            int focusedPosition = holder.itemsView.hasFocus() && (focusedChild = holder.itemsView.getFocusedChild()) != null ? holder.itemsView.getChildAdapterPosition(focusedChild) : -1;
            holder.group.setOnFocusChangeListener(new androidx.media3.exoplayer.analytics.a_2(holder, section, 24));
            holder.group.clickHandler = new ItemClickHandler(holder, section);
            holder.group.setItems(Collections.unmodifiableList(section.items));
            holder.restoreSelection();

            // Picks the target in this order: first the pending child when both pending fields are
            // set, then the focused position, then selectedIndex, each clamped. For example, a
            // focused position of 7 with 3 items gives 2.
            int target = (holder.pendingTarget != -1 && holder.pendingChild != -1) ? clampPosition(section, holder.pendingChild) : (focusedPosition != -1 ? clampPosition(section, focusedPosition) : clampPosition(section, holder.selectedIndex));
            View v = holder.itemView; ViewGroup rv = null;
            // Walks up the parents to the enclosing RecyclerView, to learn whether this row is
            // that list's focused child.
            ViewParent p = v.getParent(); while (p != null && !(p instanceof RecyclerView)) p = p.getParent();
            if (p instanceof RecyclerView) rv = (ViewGroup) p;

            // If a request is pending or the row holds focus, selection is posted to run after the
            // new items are laid out. Otherwise the target is stored in the holder and the section
            // straight away.
            if (holder.pendingTarget != -1 || holder.itemsView.hasFocus() || (rv != null && rv.getFocusedChild() == v)) {
                holder.itemsView.post(new DeferredSectionSelection(holder, target, holder.pendingTarget, 0));
            } else { holder.selectedIndex = target; if (holder.section != null) holder.section.setPendingScroll(target); }
        }
        // The old scroll listener is removed before a new one is added, so each holder has exactly
        // one and it refers to the current section.
        if (holder.selectionHelper != null) holder.itemsView.removeOnScrollListener(holder.selectionHelper);
        holder.itemsView.addOnScrollListener(holder.selectionHelper = new InfiniteScrollListener(holder, section));
    }

    @Override public int getItemCount() { return sections.size(); }

    /**
     * Returns 0 for an empty section and otherwise clamps to the range 0 to size-1. For example,
     * 10 with 4 items gives 3, and -5 gives 0.
     */
    public static int clampPosition(GroupScrollState section, int targetPos) {
        List<?> items = Collections.unmodifiableList(section.items);
        if (items.isEmpty()) return 0;
        return Math.max(0, Math.min(targetPos, items.size() - 1));
    }

    public void selectSection(int position, long id) {
        // Nothing happens while the adapter is detached, when the id is unknown, or when the
        // section is not in the list.
        if (recyclerView == null) return;
        GroupScrollState section = findSectionById(id);
        if (section == null) return;
        int index = sections.indexOf(section);
        if (index < 0) return;

        // Stopping a running fling first keeps it from carrying the list away from the section
        // about to be shown.
        recyclerView.stopScroll();
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        boolean visible = false;
        if (lm instanceof LinearLayoutManager) {
            LinearLayoutManager llm = (LinearLayoutManager) lm;
            // The visibility test only works with a LinearLayoutManager. Any other layout manager
            // leaves visible false, so the list is always scrolled.
            int first = llm.findFirstVisibleItemPosition(), last = llm.findLastVisibleItemPosition();
            visible = index >= first && index <= last;
        }
        if (!visible) {
            LinearLayoutManager topLm = null;
            if (recyclerView != null) {
                RecyclerView.LayoutManager l = recyclerView.getLayoutManager();
                // TopSnappingLinearLayoutManager is a LinearLayoutManager, and it is preferred
                // when present. Otherwise the plain layout manager or the view itself scrolls.
                if (l instanceof TopSnappingLinearLayoutManager) topLm = (TopSnappingLinearLayoutManager) l;
            }
            if (topLm != null) topLm.scrollToPosition(index);
            else if (lm instanceof LinearLayoutManager) ((LinearLayoutManager) lm).scrollToPosition(index);
            else recyclerView.scrollToPosition(index);
        }

        // The item index is clamped to the section's size and passed to the section through
        // setPendingScroll before anything is posted.
        int target = clampPosition(section, position);
        section.setPendingScroll(target);
        pendingItemId = id;
        int myRequestId = ++requestCounter;
        PlaybackStateHandler runnable = new PlaybackStateHandler(this, id, myRequestId, target);
        // The retry task is posted with a counter array that starts at 0, together with this
        // request's number and the selection runnable.
        if (recyclerView != null) recyclerView.post(new ScrollRetryTask(this, id, runnable, new int[]{0}, myRequestId));
    }

    public void setActionsVisible(boolean visible) {
        this.actionsVisible = visible;
        // Only rows in the map are updated, and an adapter whose flag already matches is not
        // refreshed.
        for (SectionViewHolder2 holder : holdersById.values()) {
            if (holder != null && holder.group != null) {
                FilmsAdapter adapter = holder.group;
                if (adapter.showWatched == visible) continue;
                adapter.showWatched = visible;
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override public void onAttachedToRecyclerView(@NonNull RecyclerView r) { super.onAttachedToRecyclerView(r); recyclerView = r; }
    /**
     * The field is cleared only when the detaching view is the one stored, so a detach from some
     * other list keeps the current reference.
     */
    @Override public void onDetachedFromRecyclerView(@NonNull RecyclerView r) { super.onDetachedFromRecyclerView(r); if (recyclerView == r) recyclerView = null; }
    @Override public void onViewRecycled(@NonNull SectionViewHolder2 holder) {
        super.onViewRecycled(holder);
        // A recycled holder leaves the id map (only while the entry still points to it) and drops
        // its per-section state, so the next bind starts from defaults. The inner adapter is kept
        // for reuse.
        if (holdersById.get(holder.focusedItemId) == holder) holdersById.remove(holder.focusedItemId);
        holder.itemsView.setOnFocusChangeListener(null);
        holder.itemsView.removeOnChildAttachStateChangeListener(holder.attachListener);
        holder.section = null; holder.focusPending = false; holder.pendingIndex = -1;
        holder.clearPendingScroll(); holder.prefetchToken = 0; holder.lastSeenToken = 0;
        holder.totalCount = 0; holder.lastCount = 0;
    }

    /** Whether each row shows its section title. */
    public boolean headersEnabled = true;

    public void setHeadersEnabled(boolean enabled) {
        // Returns early when the value is unchanged, which avoids rebinding every row.
        if (headersEnabled == enabled) return;
        headersEnabled = enabled;
        notifyDataSetChanged();
    }

    // --- app-services (SectionViewHolder2, InfiniteScrollListener) ---

    /** Loads the further pages of the sections. */
    public final SectionPageLoader loader = new SectionPageLoader(this);
}
