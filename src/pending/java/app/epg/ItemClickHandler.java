package app.epg;

import com.albevo.wave_iptv.FilmsActivity;

/**
 * Plays the item at the selected position through the FilmsActivity host of the tab adapter's
 * callback.
 */
public final class ItemClickHandler implements IndexSelectionListener, EmptyTagInterface {

    public final HomeTabSpinnerAdapter tabAdapter;

    public ItemClickHandler(HomeTabSpinnerAdapter tabAdapter) {
        this.tabAdapter = tabAdapter;
    }

    /**
     * groupScrollState is accepted but not stored.
     */
    public ItemClickHandler(HomeTabSpinnerAdapter tabAdapter, GroupScrollState groupScrollState) {
        super();
        this.tabAdapter = tabAdapter;
    }

    @Override // app.epg.IndexSelectionListener
    public void onPageSelected(int position) {
        HomeTabSpinnerAdapter homeTabSpinnerAdapter = this.tabAdapter;
        Object item = homeTabSpinnerAdapter.adapter.getItem(position);
        if (item != null) {
            FilmsCallback callback = homeTabSpinnerAdapter.mainHandler.filmsCallback;
            ((FilmsActivity) callback.host).playItem(item);
        }
    }
}
