/*
 * Gives items of view types 2 and 3 the full width of the global search grid and one cell to every
 * other type; e.g. with 4 spans a type 2 item fills a row while other results sit four per row.
 * Before the result adapter exists, every position gets one span.
 */
package app.epg;

import androidx.recyclerview.widget.GridLayoutManager;

import com.albevo.wave_iptv.GlobalSearchActivity;

public final class GlobalSearchSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    public final GlobalSearchActivity activity;

    public GlobalSearchSpanSizeLookup(GlobalSearchActivity globalSearchActivity) {
        this.activity = globalSearchActivity;
    }

    @Override
    public final int getSpanSize(int position) {
        SearchResultAdapter searchResultAdapter;
        GlobalSearchActivity globalSearchActivity = this.activity;
        if (globalSearchActivity.resultAdapter != null) {
            searchResultAdapter = globalSearchActivity.resultAdapter;
            int itemViewType = searchResultAdapter.getItemViewType(position);
            if (itemViewType != 2 && itemViewType != 3) {
                return 1;
            }
            return globalSearchActivity.gridLayoutManager.getSpanCount();
        }
        return 1;
    }
}
