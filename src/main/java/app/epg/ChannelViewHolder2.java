/*
 * Row holder for a RecyclerView list item. Its six text views and its progress bar start null and
 * are set by the code that creates the holder.
 */
package app.epg;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

public final class ChannelViewHolder2 extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public TextView descriptionView;
    public TextView durationView;
    public ChannelViewHolder2(View view) { super(view); }
    public ProgressBar progressBar;
    public TextView statusView;
    public TextView subtitleView;
    public TextView timeView;
    public TextView titleView;
}
