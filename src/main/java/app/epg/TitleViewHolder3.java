/*
 * Row holder whose titleView is not looked up here and stays null until the creating code assigns
 * it.
 */
package app.epg;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class TitleViewHolder3 extends RecyclerView.ViewHolder {
    public TextView titleView;

    public TitleViewHolder3(View view) {
        super(view);
    }
}
