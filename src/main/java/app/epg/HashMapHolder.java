/*
 * Groups two maps with an index so they can be passed together.
 */
package app.epg;

import java.util.HashMap;

public final class HashMapHolder {
    public final HashMap firstMap;
    public final HashMap secondMap;

    /**
     * Not final, so it can change after construction.
     */
    public int index;

    public HashMapHolder(HashMap firstData, HashMap secondData, HashMap thirdData, HashMap fourthData, int index) {
        this.firstMap = firstData;
        this.secondMap = secondData;
        this.index = index;
    }
}
