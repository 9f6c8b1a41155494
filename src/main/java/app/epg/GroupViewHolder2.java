/*
 * Holds the group-name label of a group list row and keeps its highlight in step with the row's
 * selection and focus.
 */
package app.epg;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.R;

public final class GroupViewHolder2 extends RecyclerView.ViewHolder {
    public final TextView groupName;

    public GroupViewHolder2(View itemView) {
        super(itemView);
        groupName = (TextView) itemView.findViewById(R.id.group_name);
    }

    public final void updateSelection(boolean isSelected) {
        itemView.setSelected(isSelected);
        // The label stays highlighted while the row has focus even when it is not selected; e.g.
        // isSelected false with focus still gives true.
        boolean show = isSelected || itemView.hasFocus();
        groupName.setSelected(show);
    }
}
