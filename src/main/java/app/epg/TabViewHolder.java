/*
 * Holds a tab row and looks up its text view once at construction, so binding can set the label
 * without another search.
 */
package app.epg;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.R;

public final class TabViewHolder extends RecyclerView.ViewHolder {
    public final TextView tabText;

    public TabViewHolder(View itemView) {
        super(itemView);
        tabText = itemView.findViewById(R.id.tabTextView);
    }
}
