/*
 * Holds one list row's root view and three text views for a RecyclerView; the constructor only
 * passes the row to the base class and leaves all four fields null for the caller to fill.
 */
package app.epg;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class DetailViewHolder extends RecyclerView.ViewHolder {
    public View itemRoot;
    public TextView titleText;
    public TextView subtitleText;
    public TextView durationText;

    public DetailViewHolder(View itemView) {
        super(itemView);
    }
}
