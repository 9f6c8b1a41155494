package app.epg;

import com.albevo.wave_iptv.FilmsActivity;

/**
 * Plays the item at the selected position of a films section row through the films screen.
 */
public final class ItemClickHandler implements IndexSelectionListener, EmptyTagInterface {

    public final SectionViewHolder2 tabAdapter;

    public ItemClickHandler(SectionViewHolder2 tabAdapter) {
        this.tabAdapter = tabAdapter;
    }

    /**
     * groupScrollState is accepted but not stored.
     */
    public ItemClickHandler(SectionViewHolder2 tabAdapter, GroupScrollState groupScrollState) {
        super();
        this.tabAdapter = tabAdapter;
    }

    @Override // app.epg.IndexSelectionListener
    public void onPageSelected(int position) {
        SectionViewHolder2 holder = this.tabAdapter;
        FilmsAdapter row = holder.group;
        Object item = row != null && position >= 0 && position < row.items.size() ? row.items.get(position) : null;
        if (item != null) {
            FilmsActivity activity = holder.adapter.activity;
            activity.playItem(item);
        }
    }
}
