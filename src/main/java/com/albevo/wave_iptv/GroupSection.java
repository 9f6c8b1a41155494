/*
 * Holds one group's loaded items, together with paging counters and the last focused child index,
 * for a list filled in pages. After setInitialItems and appendItems, currentOffset equals the
 * loaded count. hasMore is recomputed only by setCurrentOffset or setTotalCount, or set directly.
 * Replacing the first page also resets the focus history.
 */
package com.albevo.wave_iptv;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** One group of items loaded page by page, with its paging and focus state. */
public class GroupSection {

    private final long groupId;
    private final String groupName;
    private final String contentType;
    /**
     * Items are typed as Object so a section can hold any entity type. Callers only get a
     * read-only view.
     */
    private final List<Object> items = new ArrayList<>();

    private int currentOffset;
    private int totalCount;
    private boolean hasMore;
    private boolean loading;
    private int lastFocusedChildPosition;
    private boolean hasFocusHistory;

    public GroupSection(long groupId, @NonNull String groupName, @NonNull String contentType) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.contentType = contentType;
    }

    public long getGroupId() {
        return groupId;
    }

    @NonNull
    public String getGroupName() {
        return groupName;
    }

    @NonNull
    public String getContentType() {
        return contentType;
    }

    @NonNull
    public List<Object> getItems() {
        // The unmodifiable wrapper is a live view, so later appends show through a list obtained
        // earlier.
        return Collections.unmodifiableList(items);
    }

    /**
     * A null argument empties the section. The offset becomes the new item count, so 20 items give
     * an offset of 20. hasMore is left unchanged, so setTotalCount refreshes it.
     */
    public void setInitialItems(@Nullable List<Object> firstItems) {
        items.clear();
        if (firstItems != null) {
            items.addAll(firstItems);
            currentOffset = items.size();
        } else {
            currentOffset = 0;
        }
        lastFocusedChildPosition = 0;
        hasFocusHistory = false;
    }

    public void appendItems(@Nullable List<Object> moreItems) {
        // Null or empty pages leave both the items and the offset unchanged.
        if (moreItems == null || moreItems.isEmpty()) {
            return;
        }
        items.addAll(moreItems);
        currentOffset = items.size();
    }

    public int getCurrentOffset() {
        return currentOffset;
    }

    public void setCurrentOffset(int currentOffset) {
        this.currentOffset = Math.max(0, currentOffset);
        // Example: with a total of 50, an offset of 20 gives hasMore true and an offset of 50
        // gives false. Negative offsets are clamped to 0.
        hasMore = this.currentOffset < totalCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = Math.max(0, totalCount);
        // Same comparison, triggered from the total side. A negative total becomes 0, which makes
        // hasMore false for any offset.
        hasMore = currentOffset < this.totalCount;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        // Overrides the derived value until the offset or total is set again.
        this.hasMore = hasMore;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public int getLastFocusedChildPosition() {
        return Math.max(0, lastFocusedChildPosition);
    }

    public void setLastFocusedChildPosition(int lastFocusedChildPosition) {
        this.lastFocusedChildPosition = Math.max(0, lastFocusedChildPosition);
        // Records that a position was actually stored, so callers can tell a real position 0 from
        // the default after setInitialItems.
        hasFocusHistory = true;
    }

    public boolean hasFocusHistory() {
        return hasFocusHistory;
    }

    public int getLoadedCount() {
        return items.size();
    }
}
