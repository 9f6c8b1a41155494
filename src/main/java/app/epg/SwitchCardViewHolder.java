/*
 * Holds a card row's CardView, title, subtitle, icon and SwitchCompat toggle in public fields that
 * stay null until set. The constructor only hands the root view to RecyclerView.ViewHolder.
 */
package app.epg;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

// Views are assigned by the adapter that creates this holder
public final class SwitchCardViewHolder extends RecyclerView.ViewHolder {
    public CardView card;
    public TextView titleView;
    public TextView subtitleView;
    public ImageView iconView;
    public SwitchCompat toggle;

    public SwitchCardViewHolder(View view) {
        super(view);
    }
}
