/*
 * Caches the name, count and accent views of one group row, so binding code skips repeated
 * findViewById calls.
 */
package app.epg;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.R;

public final class GroupViewHolder3 extends RecyclerView.ViewHolder{

    public final TextView nameView;
    public final TextView countView;
    public final View accentView;

    /**
     * Each field is null when the inflated layout lacks that id.
     */
    public GroupViewHolder3(View itemView) {
        super(itemView);
        nameView = itemView.findViewById(R.id.tvGroupName);
        countView = itemView.findViewById(R.id.tvGroupCount);
        accentView = itemView.findViewById(R.id.viewAccent);
    }
}
