/*
 * Requests the next page of a section when a horizontal list is scrolled forward near the end of
 * its loaded items.
 */
package app.epg;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Scroll listener déclenchant loadNextPage quand l'utilisateur approche de la
 * fin de la liste chargée.
 */
public final class InfiniteScrollListener extends RecyclerView.OnScrollListener {

    private static final int THRESHOLD = 4;

    public final SectionViewHolder2 owner;

    public final GroupScrollState section;

    public InfiniteScrollListener(SectionViewHolder2 owner, GroupScrollState section) {
        this.owner   = owner;
        this.section = section;
    }

    @Override
    public final void onScrolled(RecyclerView rv, int dx, int dy) {
        // Backward scrolls and purely vertical moves (dx 0) never trigger a load.
        if (dx <= 0) return;
        RecyclerView.LayoutManager lm = rv.getLayoutManager();
        if (!(lm instanceof LinearLayoutManager)) return;

        LinearLayoutManager llm = (LinearLayoutManager) lm;
        int lastVisible = llm.findLastVisibleItemPosition();
        int total       = llm.getItemCount();
        if (total == 0) return;

        // With 20 items and a threshold of 4, reaching position 16 loads a page, unless the
        // section has no more pages or is already loading.
        if (lastVisible >= total - THRESHOLD && section.hasMore && !section.loading) {
            owner.adapter.loader.loadNextPage(section);
        }
    }
}
