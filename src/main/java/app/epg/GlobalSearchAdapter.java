/*
 * Outer RecyclerView adapter for global search results, with one SectionViewHolder row per
 * ItemBuffer in sections, keyed by its MediaTab source. holdersByType maps each source to its
 * currently bound holder, so setters (muted, compact, hints, favourite updates, sizes) can reach
 * each bound section's inner adapter before the outer rebind. focusedIndexByType remembers the
 * last focused item per source. Vertical navigation uses it to restore focus: moveFocusSection
 * records the current item, focusNextSection picks the next non-empty section, and scrollToItem
 * scrolls and selects. Item selection is done at once when the row is laid out and scrolling is
 * not smooth; otherwise a ScrollFocusTask is posted.
 */
package app.epg;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.BaseActivity;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.utils.recyclerview.TopSnappingLinearLayoutManager;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class GlobalSearchAdapter extends RecyclerView.Adapter {

    public final RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();
    /**
     * Filled in onBindViewHolder and trimmed in onViewRecycled. It holds only bound holders, so
     * setters that loop over it skip sections that are not on screen.
     */
    public final EnumMap<MediaTab, SectionViewHolder> holdersByType = new EnumMap<>(MediaTab.class);
    /**
     * Written by moveFocusSection, read by focusNextSection, and emptied by setSections because
     * sources may change with new data.
     */
    public final EnumMap<MediaTab, Integer> focusedIndexByType = new EnumMap<>(MediaTab.class);
    public final HashMap navigationHints = new HashMap();
    public final HashMap playbackHints = new HashMap();
    /**
     * List order equals adapter position, so an index here is also a row position in the outer
     * list.
     */
    public final ArrayList<ItemBuffer> sections = new ArrayList<>();
    public final BaseActivity activity;
    public final SelectionCallback dataSource;
    public boolean muted;
    public boolean compact;
    // Offset in pixels applied when a section is scrolled to the top of the list.
    public final int stickyOffset;

    /**
     * Holds the row height from setRowHeightPx, in px; starts at 0.
     */
    public int currentIndex = 0;
    /**
     * Holds the card width from setCardWidthPx, in px; starts at 0.
     */
    public int lastIndex = 0;
    /**
     * Holds the card height from setCardHeightPx, in px; starts at 0.
     */
    public int lastOffset = 0;
    // Smooth flag used when focus moves to another section.
    public boolean scrollFlag = false;

    public GlobalSearchAdapter(BaseActivity activity, SelectionCallback dataSource) {
        this.activity = activity;
        this.dataSource = dataSource;
        this.muted = false;
        this.compact = false;
        // 28 dp converted to px, for example 56 px at density 2.0 or 42 px at density 1.5.
        this.stickyOffset = Math.round(28f * activity.getResources().getDisplayMetrics().density);
    }

    /**
     * Chooses the scroll style from the layout manager. TopSnappingLinearLayoutManager snaps to
     * the top with stickyOffset, both smooth and instant.
     */
    public void scrollToPosition(androidx.recyclerview.widget.RecyclerView recyclerView, int position, boolean smooth) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof TopSnappingLinearLayoutManager) {
            if (smooth) {
                TopSnappingLinearLayoutManager snapLayoutManager = (TopSnappingLinearLayoutManager) layoutManager;
                app.scroll.SnapSmoothScroller smoother = new app.scroll.SnapSmoothScroller(snapLayoutManager, recyclerView.getContext(), stickyOffset);
                smoother.setTargetPosition(position);
                snapLayoutManager.startSmoothScroll(smoother);
                // After starting the smooth scroll, a SnapScrollTask is also posted so it runs
                // after the current UI message.
                recyclerView.post(new app.scroll.SnapScrollTask(
                        snapLayoutManager,
                        recyclerView,
                        position,
                        stickyOffset,
                        1));
            } else {
                ((TopSnappingLinearLayoutManager) layoutManager).scrollToPositionTopSnapped(recyclerView, position, stickyOffset);
            }
            return;
        }

        if (smooth) {
            // A smooth scroll without the top-snapping manager applies no stickyOffset.
            recyclerView.smoothScrollToPosition(position);
            return;
        }

        // An instant scroll on a plain LinearLayoutManager still keeps the sticky offset; any
        // other manager uses the bare scrollToPosition.
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, stickyOffset);
            return;
        }

        recyclerView.scrollToPosition(position);
    }

    /**
     * Selects item 0 of the first section that has items, without animation. Returns false when
     * every section is null or empty.
     */
    public boolean scrollToFirstNonEmpty(androidx.recyclerview.widget.RecyclerView recyclerView) {
        for (int i = 0; i < sections.size(); i++) {
            ItemBuffer section = sections.get(i);
            if (section != null && section.buffer.size() > 0) {
                scrollToItem(recyclerView, i, 0, false);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the position of the first section whose source matches, or -1 when there is none.
     */
    public int indexOfSection(MediaTab type) {
        for (int i = 0; i < sections.size(); i++) {
            if (sections.get(i).source == type) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return sections.size();
    }

    /**
     * Walks from currentPosition in the direction's sign, skipping null or empty sections. For
     * example, item counts [3, 0, 5], position 0 and direction +1 land on position 2. The item
     * used is the saved index for that source when it is at least 0; otherwise it is
     * selectedPosition. Returns false for direction 0, an out-of-range position, or no section in
     * that direction.
     */
    public boolean focusNextSection(
            androidx.recyclerview.widget.RecyclerView recyclerView,
            int currentPosition,
            int selectedPosition,
            int direction) {
        if (direction == 0 || currentPosition < 0 || currentPosition >= sections.size()) {
            return false;
        }
        int step = direction < 0 ? -1 : 1;
        int nextIndex = -1;
        for (int i = currentPosition + step; i >= 0 && i < sections.size(); i += step) {
            ItemBuffer candidate = sections.get(i);
            if (candidate != null && candidate.buffer.size() > 0) {
                nextIndex = i;
                break;
            }
        }
        if (nextIndex == -1) {
            return false;
        }
        ItemBuffer nextSection = sections.get(nextIndex);
        if (nextSection == null || nextSection.buffer.size() <= 0) {
            return false;
        }
        Integer savedPosition = focusedIndexByType.get(nextSection.source);
        int targetPosition;
        if (savedPosition != null && savedPosition >= 0) {
            targetPosition = savedPosition;
        } else {
            targetPosition = selectedPosition;
        }
        // Whether the move between sections animates depends on scrollFlag, which setScrollEnabled
        // sets.
        scrollToItem(recyclerView, nextIndex, targetPosition, scrollFlag);
        return true;
    }

    /**
     * Works only when focus sits inside a SectionViewHolder with a valid position; otherwise it
     * returns false without moving. The focused item falls back to the first visible item, then to
     * 0.
     */
    public boolean moveFocusSection(
            androidx.recyclerview.widget.RecyclerView recyclerView,
            int direction) {
        if (direction == 0 || sections.isEmpty()) {
            return false;
        }
        View focusedView = recyclerView.findFocus();
        int[] currentFocus = null;
        if (focusedView != null) {
            RecyclerView.ViewHolder focusedHolder = recyclerView.findContainingViewHolder(focusedView);
            if (focusedHolder instanceof SectionViewHolder) {
                SectionViewHolder sectionHolder = (SectionViewHolder) focusedHolder;
                int adapterPosition = sectionHolder.getBindingAdapterPosition();
                if (adapterPosition != RecyclerView.NO_POSITION && adapterPosition < sections.size()) {
                    int selectedPosition = sectionHolder.findFocusedPosition();
                    if (selectedPosition == RecyclerView.NO_POSITION) {
                        selectedPosition = sectionHolder.layoutManager.findFirstVisibleItemPosition();
                        if (selectedPosition == RecyclerView.NO_POSITION) {
                            selectedPosition = 0;
                        }
                    }
                    ItemBuffer section = sections.get(adapterPosition);
                    if (section != null
                            && section.source != null
                            && selectedPosition >= 0) {
                        // Saving the index before leaving lets a later move back into this section
                        // restore the same item.
                        focusedIndexByType.put(section.source, selectedPosition);
                    }
                    currentFocus = new int[]{adapterPosition, selectedPosition};
                }
            }
        }
        if (currentFocus == null) {
            return false;
        }
        // [0] is the section position and [1] the item index stored just above.
        return focusNextSection(recyclerView, currentFocus[0], currentFocus[1], direction);
    }

    /**
     * Rebinds in place when the tracked holder still sits at the section's position. Otherwise
     * notifyItemChanged lets RecyclerView rebind whichever holder shows it.
     */
    public void refreshSection(MediaTab type) {
        int index = indexOfSection(type);
        if (index == -1) {
            return;
        }
        SectionViewHolder holder = holdersByType.get(type);
        if (holder != null && holder.getBindingAdapterPosition() == index) {
            holder.bind(sections.get(index));
        } else {
            notifyItemChanged(index);
        }
    }

    /**
     * Does nothing for an out-of-range position. An instant scroll selects the item at once only
     * when the row holder already exists. A smooth scroll, or a row not yet laid out, defers
     * selection to a posted ScrollFocusTask, which gets a one-element int array starting at 0.
     */
    public void scrollToItem(
            androidx.recyclerview.widget.RecyclerView recyclerView,
            int position,
            int itemIndex,
            boolean smooth) {
        if (position < 0 || position >= sections.size()) {
            return;
        }
        scrollToPosition(recyclerView, position, smooth);
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
        if (!smooth && viewHolder instanceof SectionViewHolder) {
            ((SectionViewHolder) viewHolder).selectPosition(itemIndex);
            return;
        }
        recyclerView.post(new ScrollFocusTask(
                this,
                recyclerView,
                position,
                smooth,
                new int[] {0},
                itemIndex));
    }

    /**
     * No-op when unchanged. Only inner adapters whose flag differs are refreshed, then the outer
     * list is rebound.
     */
    public void setMuted(boolean muted) {
        if (this.muted == muted) {
            return;
        }
        this.muted = muted;
        for (SectionViewHolder holder : holdersByType.values()) {
            if (holder != null) {
                if (holder.adapter.muted == muted) {
                    continue;
                }
                holder.adapter.muted = muted;
                holder.adapter.notifyDataSetChanged();
            }
        }
        notifyDataSetChanged();
    }

    /**
     * A null map just clears the stored hints; afterwards each bound section's inner adapter is
     * handed this adapter's map.
     */
    public void setPlaybackHints(HashMap hints) {
        playbackHints.clear();
        if (hints != null) {
            playbackHints.putAll(hints);
        }
        for (SectionViewHolder holder : holdersByType.values()) {
            if (holder != null) {
                holder.adapter.setPlaybackHints(playbackHints);
            }
        }
    }

    public void setNavigationHints(Map hints) {
        navigationHints.clear();
        if (hints != null) {
            navigationHints.putAll(hints);
        }
        for (SectionViewHolder holder : holdersByType.values()) {
            if (holder != null) {
                holder.adapter.setNavigationHints(navigationHints);
            }
        }
    }

    /**
     * Works like setMuted: skip when unchanged, refresh only inner adapters that differ, then
     * rebind every row.
     */
    public void setCompact(boolean compact) {
        if (this.compact == compact) {
            return;
        }
        this.compact = compact;
        for (SectionViewHolder holder : holdersByType.values()) {
            if (holder != null) {
                if (holder.adapter.compact == compact) {
                    continue;
                }
                holder.adapter.compact = compact;
                holder.adapter.notifyDataSetChanged();
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Sets the list of search sections as the adapter data source.
     */
    public void setSections(List list) {
        // The holder and focus maps are cleared along with the data, because their entries refer
        // to the old sections. A null list leaves the adapter empty.
        sections.clear();
        holdersByType.clear();
        focusedIndexByType.clear();
        if (list != null) sections.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // Every row uses the same section layout; the view type is ignored.
        View view = app.helpers.LayoutInflaterHelper.inflate(parent, R.layout.item_global_search_all_section, parent, false);
        SectionViewHolder holder = new SectionViewHolder(this, view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SectionViewHolder sectionHolder = (SectionViewHolder) holder;
        ItemBuffer section = sections.get(position);
        sectionHolder.bind(section);
        holdersByType.put(section.source, sectionHolder);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        SectionViewHolder sectionHolder = (SectionViewHolder) holder;
        super.onViewRecycled(sectionHolder);
        ItemBuffer state = sectionHolder.state;
        // The mapping is removed only if it still points to this holder, since another holder may
        // have been bound to the same source since.
        if (state != null && holdersByType.get(state.source) == sectionHolder) {
            holdersByType.remove(state.source);
        }
        // Drops the per-bind scroll listener and pending focus callback, and resets sticky state
        // so a reused holder starts fresh.
        if (sectionHolder.scrollListener != null) {
            sectionHolder.recyclerView.removeOnScrollListener(sectionHolder.scrollListener);
            sectionHolder.scrollListener = null;
        }
        sectionHolder.recyclerView.removeCallbacks(sectionHolder.focusRunnable);
        sectionHolder.layoutManager.stickyEnabled = true;
        sectionHolder.pendingPosition = -1;
        sectionHolder.state = null;
    }

    /**
     * Sends position with -1L for both id arguments to updateChannelFavorite on every bound
     * section's inner adapter.
     */
    public void selectItem(int position, boolean animate) {
        for (SectionViewHolder holder : holdersByType.values()) {
            if (holder != null) {
                holder.adapter.updateChannelFavorite(-1L, position, -1L, animate);
            }
        }
    }

    /**
     * Same fan-out as selectItem, but through updateFilmFavorite.
     */
    public void focusItem(int position, boolean animate) {
        for (SectionViewHolder holder : holdersByType.values()) {
            if (holder != null) {
                holder.adapter.updateFilmFavorite(-1L, position, -1L, animate);
            }
        }
    }

    /**
     * Same fan-out as selectItem, but through updateSerieFavorite.
     */
    public void highlightItem(int position, boolean animate) {
        for (SectionViewHolder holder : holdersByType.values()) {
            if (holder != null) {
                holder.adapter.updateSerieFavorite(-1L, position, -1L, animate);
            }
        }
    }

    /** Whether moving focus to another section scrolls smoothly. */
    public void setScrollEnabled(boolean enabled) {
        this.scrollFlag = enabled;
    }

    /** A fixed height for every section's card row (0 or less keeps the layout height). */
    public void setRowHeightPx(int height) {
        // A height change first lets each bound holder call updateHeight, then rebinds every row.
        if (this.currentIndex == height) {
            return;
        }
        this.currentIndex = height;
        for (SectionViewHolder holder : holdersByType.values()) {
            if (holder != null) {
                holder.updateHeight();
            }
        }
        notifyDataSetChanged();
    }

    /** A fixed width for the cards of every section (0 or less keeps the layout width). */
    public void setCardWidthPx(int width) {
        // The card width is only applied through the full rebind that follows.
        if (this.lastIndex == width) {
            return;
        }
        this.lastIndex = width;
        notifyDataSetChanged();
    }

    /** A fixed height for the cards of every section (0 or less keeps the layout height). */
    public void setCardHeightPx(int height) {
        // The card height is only applied through the full rebind that follows.
        if (this.lastOffset == height) {
            return;
        }
        this.lastOffset = height;
        notifyDataSetChanged();
    }

    /** Whether the section rows offer the favourites actions (the long press on a result). */
    public boolean favoritesEnabled = true;

    public void setFavoritesEnabled(boolean enabled) {
        this.favoritesEnabled = enabled;
    }
}
