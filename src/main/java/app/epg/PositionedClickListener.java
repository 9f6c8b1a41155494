package app.epg;

import android.view.View;

import app.content.FilterOptions;

import com.albevo.wave_iptv.EpgSourcesAdvancedActivity;

/**
 * Click on a row button that needs the row's item and position. Kind 3 is the edit button of the
 * advanced EPG sources list (ItemListAdapter kind 2): it opens the source editor on that source.
 */
public final class PositionedClickListener implements View.OnClickListener {
    public final ItemListAdapter adapter;
    public final Object item;
    public final int position;
    public final int kind;

    public PositionedClickListener(ItemListAdapter adapter, Object item, int position, int kind) {
        this.adapter = adapter;
        this.item = item;
        this.position = position;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        EpgSourcesAdvancedActivity activity = (EpgSourcesAdvancedActivity) adapter.source;
        activity.showEditSourceDialog((FilterOptions) item, position, null, false);
    }
}
