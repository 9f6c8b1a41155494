package app.common;

import app.content.EpgEntry;
import app.epg.ItemSelection;

import java.util.Comparator;
import java.util.Locale;

/**
 * Comparator chosen by mode. Mode 8 (the EPG assignment proposals' last tie-break) orders
 * selections by channel title, case-insensitively, then by list position; a missing entry or
 * title sorts as an empty title. Written from its caller (FragmentListUpdater).
 */
public final class ModeComparator implements Comparator<ItemSelection> {
    public final int mode;

    public ModeComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public int compare(ItemSelection a, ItemSelection b) {
        EpgEntry x = a.item;
        EpgEntry y = b.item;
        String tx = x == null || x.title == null ? "" : x.title.toLowerCase(Locale.ROOT);
        String ty = y == null || y.title == null ? "" : y.title.toLowerCase(Locale.ROOT);
        int c = tx.compareTo(ty);
        if (c != 0) return c;
        return Integer.compare(x == null ? 0 : x.position, y == null ? 0 : y.position);
    }
}
