package app.epg;

/**
 * The "clear all" row at the top of the favorites panel list: no channel, view type 0. All such
 * rows are the same row.
 */
public final class EmptyItem extends ItemSizer {
    @Override
    public int getSize() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof EmptyItem;
    }

    @Override
    public int hashCode() {
        return EmptyItem.class.hashCode();
    }
}
