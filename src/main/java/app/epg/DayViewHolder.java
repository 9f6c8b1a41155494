/*
 * Holds the day label of a day-list row and the row's context, and makes the row non-focusable in
 * both key and touch modes.
 */
package app.epg;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.R;

public final class DayViewHolder extends RecyclerView.ViewHolder {
    public final TextView dayView;
    public final Context context;

    public DayViewHolder(View view) {
        super(view);
        this.dayView = (TextView) view.findViewById(R.id.dayTextView);
        this.context = view.getContext();
        view.setFocusable(false);
        view.setFocusableInTouchMode(false);
    }
}
