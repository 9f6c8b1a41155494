/*
 * Holds the highlight, logo and name views of one channel row; the constructor leaves all three
 * null, so they must be assigned before use.
 */
package app.epg;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class ChannelLogoViewHolder extends RecyclerView.ViewHolder {
    public View highlight;
    public ImageView logoView;
    public TextView nameView;

    public ChannelLogoViewHolder(View itemView) {
        super(itemView);
    }
}
