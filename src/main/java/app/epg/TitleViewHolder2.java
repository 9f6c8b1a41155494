/*
 * Bare RecyclerView holder; titleView is not set by the constructor and stays null until assigned
 * from outside.
 */
package app.epg;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * ViewHolder holding a single text view.
 */
public final class TitleViewHolder2 extends RecyclerView.ViewHolder {
    public TextView titleView;

    public TitleViewHolder2(View view) {
        super(view);
    }
}
