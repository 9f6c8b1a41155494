package app.epg;

import com.albevo.wave_iptv.FilmsActivity;

/**
 * Plays the item at the selected position of a films section row through the films screen.
 */
public final class ItemClickHandler implements IndexSelectionListener, EmptyTagInterface, android.view.View.OnClickListener {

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

    // ---- app-settings: cancel button of the profile screen's playlist dialog (ProfileSelectionObserver)
    public android.app.Activity activity;
    public android.app.Dialog dialog;
    public int kind;

    /** Kind 2: the click cancels the dialog, so its cancel listener runs as for BACK. */
    public ItemClickHandler(android.app.Activity activity, android.app.Dialog dialog, int kind) {
        this.tabAdapter = null;
        this.activity = activity;
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onClick(android.view.View view) {
        if (kind == 2 && dialog != null) {
            dialog.cancel();
        }
    }
}
