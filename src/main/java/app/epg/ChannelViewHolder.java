/*
 * Holds the views of one channel row: title, subtitle, logo and a catch-up icon. The constructor
 * fills none of these public fields, so each stays null until it is assigned elsewhere.
 */
package app.epg;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class ChannelViewHolder extends RecyclerView.ViewHolder {
    public TextView titleView;
    public TextView subtitleView;
    public ImageView logoView;

    public ChannelViewHolder(View view) {
        super(view);
    }

    // --- app-live: the live navigator's catch-up mark (ChannelNavAdapter) ---
    public ImageView timeshiftIcon;
}
