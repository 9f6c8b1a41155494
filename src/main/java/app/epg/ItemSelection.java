/*
 * Pairs an EPG entry with a mutable selected flag; the entry reference itself cannot be
 * reassigned.
 */
package app.epg;

import app.content.EpgEntry;

public final class ItemSelection {
    public final EpgEntry item;
    public boolean selected;

    public ItemSelection(EpgEntry item, boolean selected) {
        this.item = item;
        this.selected = selected;
    }
}
