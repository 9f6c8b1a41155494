/*
 * Holder with public, mutable slots for a row's title, subtitle, thumbnail, icon and a Context.
 * All of them start null, and the constructor only passes the root view on.
 */
package app.epg;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * View holder whose views are assigned by its adapter.
 */
public final class MediaViewHolder extends RecyclerView.ViewHolder {
    public TextView titleView;
    public TextView subtitleView;
    public ImageView thumbnailView;
    public ImageView iconView;
    public Context context;

    public MediaViewHolder(View itemView) {
        super(itemView);
    }
}
