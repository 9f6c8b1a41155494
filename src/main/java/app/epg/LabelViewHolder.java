/*
 * Holds the title, subtitle and root views of a row; the constructor only hands the view to
 * RecyclerView, so the three fields stay null until assigned.
 */
package app.epg;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class LabelViewHolder extends RecyclerView.ViewHolder {
    public TextView titleView;
    public TextView subtitleView;
    public View rootView;

    public LabelViewHolder(View view) {
        super(view);
    }
}
