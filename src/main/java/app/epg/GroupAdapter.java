/*
 * One adapter serving two unrelated lists, fixed at construction. The GroupListFragment
 * constructor binds channel groups with a name, a count, a selection marker and input listeners.
 * The EPGGuideActivity constructor binds a list of time labels as fixed-width timeline cells.
 * viewType records which of the two is in use and every override switches on it; data holds either
 * the fragment, whose groups list is read live, or the label list.
 */
package app.epg;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.helpers.LayoutInflaterHelper;

import com.albevo.wave_iptv.EPGGuideActivity;
import com.albevo.wave_iptv.GroupListFragment;
import com.albevo.wave_iptv.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adaptateur des groupes de GroupListFragment, ou de la frise horaire d'EPGGuideActivity.
 */
public final class GroupAdapter extends RecyclerView.Adapter{
    /**
     * 0 for the group list and 1 for the timeline. This is unrelated to RecyclerView's per-item
     * view types, which this adapter leaves at the default.
     */
    public final int viewType;
    // En mode frise horaire, ce champ contient la largeur d'un créneau en pixels
    public int selectedPosition;
    public final Object data;

    public GroupAdapter(GroupListFragment groupListFragment) {
        super();
        this.viewType = 0; // GroupListFragment
        this.data = groupListFragment;
        selectedPosition = -1;
        // Stable ids let RecyclerView match holders to groups across updates; the ids come from
        // getItemId.
        setHasStableIds(true);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int itemViewType) {
        switch (this.viewType) {
            case 0:
                View view = LayoutInflaterHelper.inflate(parent, R.layout.item_group, parent, false);
                return new GroupViewHolder4(this, view);
            default:
                View timeView = LayoutInflaterHelper.inflate(parent, R.layout.item_timeline, parent, false);
                TitleViewHolder titleViewHolder = new TitleViewHolder(timeView);
                titleViewHolder.title = (TextView) timeView.findViewById(R.id.timeTextView);
                return titleViewHolder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List list) {
        switch (this.viewType) {
            case 0:
                GroupViewHolder4 groupViewHolder = (GroupViewHolder4) holder;
                // An empty payload list, or one without SELECTION, means a full bind, since the
                // superclass overload delegates to the two-argument onBindViewHolder. Otherwise
                // only the marker and the selected state change, and the texts and listeners are
                // left untouched.
                if (list.isEmpty() || !list.contains(SelectionMode.SELECTION)) {
                    super.onBindViewHolder(groupViewHolder, position, list);
                    return;
                }
                boolean isSelected = position == this.selectedPosition;
                // 0 and 8 are View.VISIBLE and View.GONE.
                groupViewHolder.selectedView.setVisibility(isSelected ? 0 : 8);
                groupViewHolder.itemView.setSelected(isSelected);
                return;
            default:
                super.onBindViewHolder(holder, position, list);
                return;
        }
    }

    /**
     * -1 means no selection. Both the old and the new row are notified with the payload, so the
     * old marker hides and the new one shows. For example, moving from 2 to 5 rebinds rows 2 and 5
     * only, and selecting the same row again notifies it twice.
     */
    public void setSelectedPosition(int position) {
        int oldPosition = this.selectedPosition;
        this.selectedPosition = position;
        SelectionMode payload = SelectionMode.SELECTION;
        if (oldPosition != -1) {
            notifyItemChanged(oldPosition, payload);
        }
        if (this.selectedPosition != -1) {
            notifyItemChanged(this.selectedPosition, payload);
        }
    }

    @Override
    public long getItemId(int position) {
        switch (this.viewType) {
            case 0:
                GroupListFragment groupListFragment = (GroupListFragment) this.data;
                // Out-of-range positions return -1 instead of throwing IndexOutOfBoundsException.
                if (position >= 0 && position < groupListFragment.groups.size()) {
                    return ((ChannelGroup) groupListFragment.groups.get(position)).id;
                }
                return -1;
            default:
                // The timeline constructor does not enable stable ids, so the superclass value is
                // used.
                return super.getItemId(position);
        }
    }

    @Override
    public final int getItemCount() {
        switch (this.viewType) {
            case 0:
                GroupListFragment groupListFragment = (GroupListFragment) this.data;
                return groupListFragment.groups.size();
            default:
                return ((ArrayList) this.data).size();
        }
    }

    public GroupAdapter(ArrayList<String> arrayList, EPGGuideActivity ePGGuideActivity) {
        super();
        this.viewType = 1; // EPGGuideActivity timeline
        this.data = arrayList;
        // 200 dp converted to pixels and truncated to int: at a density of 2.0 each timeline cell
        // is 400 px wide, and at 1.5 it is 300 px.
        selectedPosition = (int) (ePGGuideActivity.getResources().getDisplayMetrics().density * 200.0f);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (this.viewType) {
            case 0:
                GroupViewHolder4 groupViewHolder = (GroupViewHolder4) holder;
                ChannelGroup group = (ChannelGroup) ((GroupListFragment) this.data).groups.get(position);
                boolean isSelected = position == this.selectedPosition;
                groupViewHolder.nameView.setText(group.displayName);
                groupViewHolder.countView.setText(String.valueOf(group.count));
                groupViewHolder.selectedView.setVisibility(isSelected ? 0 : 8);
                groupViewHolder.itemView.setSelected(isSelected);
                // All four listeners are replaced on every full bind, so a recycled holder does
                // not keep the handlers bound for a previous group.
                groupViewHolder.itemView.setOnFocusChangeListener(new FocusHandler(groupViewHolder, 10));
                groupViewHolder.itemView.setOnClickListener(new com.google.android.material.datepicker.l_2(groupViewHolder, 8));
                groupViewHolder.itemView.setOnLongClickListener(new LongClickListener(groupViewHolder, 2));
                groupViewHolder.itemView.setOnKeyListener(new KeyHandler(groupViewHolder, 11));
                return;
            default:
                TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
                String title = (String) ((ArrayList) this.data).get(position);
                titleViewHolder.title.setText(title);
                ViewGroup.LayoutParams layoutParams = titleViewHolder.itemView.getLayoutParams();
                // Every time cell is forced to the slot width computed in the constructor, so the
                // timeline keeps a constant scale whatever the label length.
                layoutParams.width = this.selectedPosition;
                titleViewHolder.itemView.setLayoutParams(layoutParams);
                return;
        }
    }
}
