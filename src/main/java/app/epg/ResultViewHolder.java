package app.epg;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Row holder for a global search result; the views are filled in by the adapter.
 */
public final class ResultViewHolder extends RecyclerView.ViewHolder {

    /**
     * Fields stay null until the adapter assigns them.
     */
    public ResultViewHolder(View view) {
        super(view);
    }

    /** Main label. */
    public TextView title;
    /** Secondary label. */
    public TextView subtitle;
    /** Thumbnail image. */
    public ImageView thumbnail;
    /** Small icon. */
    public ImageView icon;
}
