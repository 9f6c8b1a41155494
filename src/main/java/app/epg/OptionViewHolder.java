/*
 * Caches the label, subtitle, badge and selection icon views of an option row. They are looked up
 * by id once, when the holder is created, so binding does not search the row again.
 */
package app.epg;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.R;

/**
 * ViewHolder for regular option rows.
 */
public final class OptionViewHolder extends RecyclerView.ViewHolder {
    public final TextView label;
    public final TextView subtitle;
    public final TextView badge;
    public final View selectedIcon;

    public OptionViewHolder(View view) {
        super(view);
        label = view.findViewById(R.id.tvLabel);
        subtitle = view.findViewById(R.id.tvSubtitle);
        badge = view.findViewById(R.id.tvBadge);
        // findViewById returns null for any id absent from the inflated row.
        selectedIcon = view.findViewById(R.id.ivSelected);
    }
}
