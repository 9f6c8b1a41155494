/*
 * Mutable holder for an item list, a start/end time range, a selection and a position, with the
 * selection starting at -1.
 */
package app.epg;

import java.util.ArrayList;

public final class LoadState4 {
    public final ArrayList items = new ArrayList<>();
    public long startMs;
    public long endMs;
    public int selectedIndex = -1;
    public long selectedId = -1L;
    public long positionMs;
}
