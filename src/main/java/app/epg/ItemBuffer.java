/*
 * Per-tab section state holding a count, a read position, an item buffer and active and done
 * flags. For example, a count of -3 is stored as 0 and leaves the buffer inactive.
 */
package app.epg;

import java.util.ArrayList;

public final class ItemBuffer {
    /** タブ種別 */
    public final MediaTab source;
    /** セクションの件数（負の値は 0 に切り上げ） */
    public int capacity;
    public int position;
    public final ArrayList buffer = new ArrayList();
    /** 件数が 0 より大きい場合に true で初期化 */
    public boolean isActive;
    public boolean done;

    public ItemBuffer(final MediaTab source, int capacity) {
        this.source = source;
        int newCapacity = Math.max(0, capacity);
        this.capacity = newCapacity;
        this.position = 0;
        this.isActive = newCapacity > 0;
        this.done = false;
    }
}
