package app.epg;

import java.util.ArrayList;

/**
 * État de pagination d'un groupe :
 *   - hasMore : true s'il reste des pages à charger
 *   - loading : true si un chargement est en cours
 */
public final class GroupScrollState extends com.albevo.wave_iptv.GroupSection {

    public final long id;

    public final String name;

    public final String key;

    public final ArrayList<Object> items = new ArrayList<>();

    /**
     * The loading flag should be checked together with hasMore before a page request is started.
     */
    public int loadedPage = 0;

    public int  totalPages;

    public boolean hasMore = false;

    public boolean loading   = false;

    public int     pendingScroll    = 0;

    public boolean hasPendingScroll = false;

    public GroupScrollState(long id, String name, String key) {
        super(id, name, key);
        this.id   = id;
        this.name = name;
        this.key  = key;
    }

    /** The section's items, as the screen reads a GroupSection's. */
    @Override
    public java.util.List<Object> getItems() {
        return java.util.Collections.unmodifiableList(items);
    }

    public final void setPendingScroll(int position) {
        // Negative positions are clamped to 0, so a pending scroll never targets an index below
        // the first item.
        pendingScroll    = Math.max(0, position);
        hasPendingScroll = true;
    }

    /**
     * True while a page request for this section is in flight; the response handler clears it,
     * stale or not, so the section can load again.
     */
    public boolean exhausted = false;
}
