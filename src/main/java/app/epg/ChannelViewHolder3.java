/*
 * RecyclerView view holder carrying an icon and a title view; the constructor leaves both fields
 * null for the caller to assign.
 */
package app.epg;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class ChannelViewHolder3 extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public ImageView icon;
    public TextView title;
    public ChannelViewHolder3(View view) {
        super(view);
    }
}
