/*
 * Binds one search section into a horizontal list. The list's adapter settings (muted, compact,
 * last index and offset, hints) are copied from the shared GlobalSearchAdapter at construction and
 * on every bind. bind compares the section's buffer with what the list shows, appends when the
 * buffer only grew, and re-posts focus to the same tile when the list changed under focus.
 * selectPosition and focusPosition move focus; when a tile is not ready, focusPosition posts a
 * SectionFocusRetryTask after 35 ms and gives up at 48 attempts. alignWithParent scrolls the outer
 * RecyclerView so the row is not left above the sticky offset.
 */
package app.epg;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.ItemCallback;
import app.theme.ThemeColors;
import app.util.FadingEdges;

import com.albevo.wave_iptv.BaseActivity;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.utils.StickyLinearLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holder for one global search section: a title above a horizontal list of results.
 * It keeps the list in sync with the section's items, restores focus to the focused
 * tile after rebinding and scrolls the outer list so the section stays visible.
 */
public final class SectionViewHolder extends RecyclerView.ViewHolder {
    /**
     * Kept so that bind can remove the previous listener before adding a new one; otherwise every
     * rebind would add one more.
     */
    public androidx.leanback.app.h_2 scrollListener;
    /**
     * The section currently bound; bind compares it with the incoming one to choose between a full
     * submit and an append.
     */
    public ItemBuffer state;
    public final GlobalSearchAdapter config;
    /**
     * Adapter position still waiting for focus, or -1 when none; it is cleared once a tile takes
     * focus or the retries run out.
     */
    public int pendingPosition = -1;
    public boolean pendingAutoFocus = true;
    public final TextView titleView;
    public final RecyclerView recyclerView;
    /**
     * The list height from its layout params, or -2 (wrap content) when there are none; used
     * whenever the shared adapter gives no positive height.
     */
    public final int defaultHeight;
    public final StickyLinearLayoutManager layoutManager;
    public final DelayedTaskRunnable focusRunnable;
    public final ChannelFocusPresenter adapter;

    public SectionViewHolder(final GlobalSearchAdapter globalAdapter, final View view) {
        super(view);
        this.config = globalAdapter;
        this.titleView = (TextView) view.findViewById(R.id.tvGlobalSearchAllSectionTitle);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.rvGlobalSearchAllItems);
        this.defaultHeight = ((this.recyclerView.getLayoutParams() != null) ? this.recyclerView.getLayoutParams().height : -2);
        view.getContext();
        this.layoutManager = new StickyLinearLayoutManager(0);
        this.layoutManager.stickyEnabled = true;
        this.layoutManager.setAnchorFraction(0.35F);
        this.layoutManager.setEdgeCount(0);
        this.recyclerView.setLayoutManager(this.layoutManager);
        FadingEdges.attach(this.recyclerView, 48.0F, ThemeColors.resolveColor(R.color.colorPrimary, view.getContext()));
        // The view pool is the one held by the shared GlobalSearchAdapter, so tile views can move
        // between section lists.
        this.recyclerView.setRecycledViewPool(globalAdapter.viewPool);
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setItemAnimator(null);
        this.recyclerView.setPreserveFocusAfterLayout(true);
        this.recyclerView.setItemViewCacheSize(12);
        // FOCUS_AFTER_DESCENDANTS lets the list itself take focus only when no tile takes it,
        // which focusPosition relies on when it calls recyclerView.requestFocus().
        this.recyclerView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        this.recyclerView.setFocusable(true);
        this.recyclerView.setFocusableInTouchMode(false);
        this.focusRunnable = new DelayedTaskRunnable(this, 0);
        final ItemCallback callback = new ItemCallback(this, 15);
        final BaseActivity activity = globalAdapter.activity;
        final ChannelFocusPresenter adapter;
        adapter = this.adapter = new ChannelFocusPresenter(activity, callback);
        final boolean playerMuted = globalAdapter.muted;
        // Each setting is copied only when it differs, so an unchanged value causes no full
        // notifyDataSetChanged. Negative index and offset values are clamped to 0.
        if (adapter.muted != playerMuted) {
            adapter.muted = playerMuted;
            adapter.notifyDataSetChanged();
        }
        final boolean compactMode = globalAdapter.compact;
        if (adapter.compact != compactMode) {
            adapter.compact = compactMode;
            adapter.notifyDataSetChanged();
        }
        final int lastIndex = Math.max(0, globalAdapter.lastIndex);
        if (adapter.lastIndex != lastIndex) {
            adapter.lastIndex = lastIndex;
            adapter.notifyDataSetChanged();
        }
        final int lastOffset = Math.max(0, globalAdapter.lastOffset);
        if (adapter.lastOffset != lastOffset) {
            adapter.lastOffset = lastOffset;
            adapter.notifyDataSetChanged();
        }
        adapter.setNavigationHints(globalAdapter.navigationHints);
        adapter.setPlaybackHints(globalAdapter.playbackHints);
        this.recyclerView.setAdapter(adapter);
        this.updateHeight();
        this.recyclerView.addOnChildAttachStateChangeListener(new ChildAttachListener(this, 0));
        this.recyclerView.setOnKeyListener(new KeyHandler(this, 9));
    }

    /**
     * A positive currentIndex from the shared adapter is used as the list height in pixels;
     * otherwise the default height is used. Example: 240 sets the height to 240, and 0 restores
     * the default. Layout params are reassigned only when the height actually changes.
     */
    public final void updateHeight() {
        final ViewGroup.LayoutParams layoutParams = this.recyclerView.getLayoutParams();
        if (layoutParams == null) {
            return;
        }
        final int currentIndex = this.config.currentIndex;
        if (layoutParams.height != ((currentIndex > 0) ? currentIndex : this.defaultHeight)) {
            layoutParams.height = ((currentIndex > 0) ? currentIndex : this.defaultHeight);
            this.recyclerView.setLayoutParams(layoutParams);
        }
    }

    public final void bind(final ItemBuffer source) {
        // The previous section is kept so the diff below can tell a rebind of the same buffer from
        // a new section.
        final ItemBuffer state = this.state;
        this.state = source;
        this.titleView.setText(source.source.titleRes);
        final ChannelFocusPresenter adapter = this.adapter;
        final boolean playerMuted = this.config.muted;
        if (adapter.muted != playerMuted) {
            adapter.muted = playerMuted;
            adapter.notifyDataSetChanged();
        }
        final boolean compactMode = this.config.compact;
        if (adapter.compact != compactMode) {
            adapter.compact = compactMode;
            adapter.notifyDataSetChanged();
        }
        final int lastIndex = Math.max(0, this.config.lastIndex);
        if (adapter.lastIndex != lastIndex) {
            adapter.lastIndex = lastIndex;
            adapter.notifyDataSetChanged();
        }
        final int lastOffset = Math.max(0, this.config.lastOffset);
        if (adapter.lastOffset != lastOffset) {
            adapter.lastOffset = lastOffset;
            adapter.notifyDataSetChanged();
        }
        adapter.setNavigationHints(this.config.navigationHints);
        adapter.setPlaybackHints(this.config.playbackHints);
        this.updateHeight();
        // Focus is checked before the items change, so the same tile can be refocused afterwards.
        final int focusedPosition = this.findFocusedPosition();
        final boolean hadFocus = focusedPosition != -1 || this.recyclerView.hasFocus() || this.recyclerView.findFocus() != null;
        final ArrayList items = adapter.items;
        final int currentSize = items.size();
        final ArrayList buffer = source.buffer;
        final int size = buffer.size();
        boolean changed;
        // For the same section: an empty buffer clears the list, a first fill or a shrink submits
        // everything, growth appends only the new tail, and an equal size leaves the list alone.
        // Example: 10 shown and 14 buffered inserts positions 10 to 13. A different section always
        // submits the whole buffer.
        if (state == source) {
            if (size <= 0) {
                if (currentSize > 0) {
                    adapter.submitItems(Collections.emptyList());
                    changed = true;
                } else {
                    changed = false;
                }
            } else if (currentSize == 0 || size < currentSize) {
                adapter.submitItems(Collections.unmodifiableList(buffer));
                changed = true;
            } else if (size > currentSize) {
                // Only new items were appended: insert them without rebinding the rest.
                final List subList = Collections.unmodifiableList(buffer).subList(currentSize, size);
                if (subList != null && !subList.isEmpty()) {
                    final int start = items.size();
                    // Writes straight into adapter.items and notifies only that range, so the
                    // tiles already shown stay bound.
                    items.addAll(subList);
                    adapter.notifyItemRangeInserted(start, subList.size());
                }
                changed = true;
            } else {
                changed = false;
            }
        } else {
            adapter.submitItems(Collections.unmodifiableList(buffer));
            changed = true;
        }
        // An empty section is hidden with GONE and a zero row height, so the outer list leaves no
        // gap for it.
        final boolean visible = buffer.size() > 0;
        this.recyclerView.setVisibility(visible ? 0 : 8);
        final RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) this.itemView.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = -1;
            layoutParams.height = visible ? -2 : 0;
            this.itemView.setLayoutParams(layoutParams);
        }
        this.itemView.setVisibility(visible ? 0 : 8);
        // Refocus is tried only if the items changed while this row held focus. The position is
        // clamped to the new last index; for example, focus on 12 with 8 items left goes to 7.
        if (changed && visible && hadFocus && focusedPosition >= 0) {
            final int min = Math.min(focusedPosition, items.size() - 1);
            if (min >= 0 && min >= 0 && min < items.size()) {
                final int[] attempts = {0};
                this.recyclerView.post(new FocusPositionTask(this.recyclerView, min, attempts, 0));
            }
        }
        final androidx.leanback.app.h_2 scrollListener = this.scrollListener;
        if (scrollListener != null) {
            this.recyclerView.removeOnScrollListener(scrollListener);
        }
        // A new scroll listener replaces the previous one on every bind.
        this.recyclerView.addOnScrollListener(this.scrollListener = new androidx.leanback.app.h_2(this, 6));
    }

    /**
     * Moves the outer list only when this row's top sits above paddingTop plus stickyOffset,
     * scrolling by the negative gap to bring it down to that line. Example: padding 0, offset 80
     * and top 30 scroll by -50. Gaps of 2 px or less are ignored. While the outer list is
     * computing a layout, RecyclerView does not allow scrolling, so the work is deferred with a
     * posted DelayedTaskRunnable.
     */
    public final void alignWithParent() {
        final RecyclerView parentRecyclerView = this.findParentRecyclerView();
        if (parentRecyclerView == null) {
            return;
        }
        if (parentRecyclerView.isComputingLayout()) {
            parentRecyclerView.post(new DelayedTaskRunnable(this, 1));
            return;
        }
        final int n = parentRecyclerView.getPaddingTop() + this.config.stickyOffset;
        final int top = this.itemView.getTop();
        if (top < n) {
            final int n2 = top - n;
            if (Math.abs(n2) <= 2) {
                return;
            }
            // scrollFlag chooses between an animated scroll and an immediate one.
            if (this.config.scrollFlag) {
                parentRecyclerView.smoothScrollBy(0, n2, null);
            } else {
                parentRecyclerView.scrollBy(0, n2);
            }
        }
    }

    /**
     * Returns the binding-adapter position of the tile that holds focus, or -1 when nothing inside
     * the list is focused. A focused view nested inside a tile resolves to that tile.
     */
    public final int findFocusedPosition() {
        final View focus = this.recyclerView.findFocus();
        if (focus == null) {
            return -1;
        }
        final RecyclerView.ViewHolder holder = this.recyclerView.findContainingViewHolder(focus);
        if (holder != null) {
            return holder.getBindingAdapterPosition();
        }
        return -1;
    }

    /**
     * Walks up from this row to the first enclosing RecyclerView other than the inner list. It
     * returns null once a parent is not a View, such as at the view root.
     */
    public final RecyclerView findParentRecyclerView() {
        for (View itemView = this.itemView; itemView != null; itemView = (View) itemView.getParent()) {
            if (itemView instanceof RecyclerView && itemView != this.recyclerView) {
                return (RecyclerView) itemView;
            }
            if (!(itemView.getParent() instanceof View)) {
                return null;
            }
        }
        return null;
    }

    /**
     * Picks the tile to focus when entering the row. The request is clamped into the buffer,
     * replaced by the first visible tile if it lies off screen, and set to 0 if nothing is laid
     * out. Example: a request for 9 with tiles 3 to 7 visible focuses 3. Does nothing when the
     * section has no items.
     */
    public final void selectPosition(final int pendingPosition) {
        if (this.state != null && this.state.buffer.size() > 0) {
            int lastIndex = Math.max(0, Math.min(pendingPosition, this.state.buffer.size() - 1));
            final LinearLayoutManager layoutManager = this.layoutManager;
            final int f1 = layoutManager.findFirstVisibleItemPosition();
            final int g1 = layoutManager.findLastVisibleItemPosition();
            if (f1 == -1 || g1 == -1) {
                lastIndex = 0;
            } else if (lastIndex < f1 || lastIndex > g1) {
                lastIndex = f1;
            }
            if (this.state == null || lastIndex < 0 || lastIndex >= this.state.buffer.size()) {
                lastIndex = 0;
            }
            this.pendingPosition = lastIndex;
            this.pendingAutoFocus = true;
            // The inner list's scroll is stopped and the row is aligned before the focus request
            // is made.
            this.recyclerView.stopScroll();
            this.alignWithParent();
            this.focusPosition(lastIndex, 0, true);
        }
    }

    /**
     * n is the target position, n2 the attempt count, and pendingAutoFocus marks an automatic
     * move. The target is clamped into the buffer. If its tile is bound and focusable, focus is
     * requested; on success the pending position is cleared and an alignment is posted.
     */
    public final void focusPosition(final int n, final int n2, final boolean pendingAutoFocus) {
        if (this.state == null || this.state.buffer.size() <= 0) {
            this.pendingPosition = -1;
            return;
        }
        final int lastIndex = Math.min(n, this.state.buffer.size() - 1);
        final int pendingPosition = Math.max(0, lastIndex);
        this.pendingPosition = pendingPosition;
        this.pendingAutoFocus = pendingAutoFocus;
        final RecyclerView recyclerView = this.recyclerView;
        final RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(pendingPosition);
        if (holder != null) {
            final View itemView = holder.itemView;
            if (itemView != null && itemView.isFocusable()) {
                recyclerView.removeCallbacks(this.focusRunnable);
                // Sticky scrolling is off during an automatic move. focusRunnable is posted 350 ms
                // later, after any earlier posting was removed above.
                if (pendingAutoFocus) {
                    this.layoutManager.stickyEnabled = false;
                } else {
                    this.layoutManager.stickyEnabled = true;
                }
                final boolean requestFocus = holder.itemView.requestFocus();
                if (pendingAutoFocus) {
                    recyclerView.postDelayed(this.focusRunnable, 350L);
                }
                if (requestFocus || holder.itemView.hasFocus()) {
                    this.pendingPosition = -1;
                    recyclerView.post(new DelayedTaskRunnable(this, 1));
                    return;
                }
            }
        }
        // Only the first attempt does this. A non-automatic move scrolls the tile into view and
        // posts a FocusPositionTask; an automatic move focuses the list itself.
        if (n2 == 0) {
            if (!pendingAutoFocus) {
                final ChannelFocusPresenter adapter = this.adapter;
                if (pendingPosition >= 0 && pendingPosition < adapter.items.size()) {
                    final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    if (layoutManager instanceof StickyLinearLayoutManager) {
                        ((StickyLinearLayoutManager) layoutManager).scrollToPositionSticky(recyclerView, pendingPosition);
                    } else {
                        recyclerView.scrollToPosition(pendingPosition);
                    }
                    final int[] attempts = {0};
                    recyclerView.post(new FocusPositionTask(recyclerView, pendingPosition, attempts, 0));
                }
            } else {
                recyclerView.requestFocus();
            }
        }
        // At 35 ms between attempts, 48 attempts come to roughly 1.7 seconds.
        if (n2 >= 48) {
            // Too many retries: focus the first child that accepts it, or the list itself.
            this.pendingPosition = -1;
            int n3 = 0;
            while (true) {
                if (n3 >= recyclerView.getChildCount()) {
                    recyclerView.requestFocus();
                    break;
                }
                final View child = recyclerView.getChildAt(n3);
                if (child != null && child.isFocusable() && child.requestFocus()) {
                    final int m = recyclerView.getChildAdapterPosition(child);
                    if (m != -1 && this.state != null) {
                        // The focused tile's position is stored in the shared adapter, keyed by
                        // this section's source.
                        this.config.focusedIndexByType.put(this.state.source, m);
                    }
                    break;
                } else {
                    ++n3;
                }
            }
            this.alignWithParent();
            return;
        }
        // Otherwise the retry is posted after 35 ms with the same position and mode, and the retry
        // task is given the current attempt count.
        recyclerView.postDelayed(new SectionFocusRetryTask(this, pendingPosition, pendingAutoFocus, n2), 35L);
    }
}
