/*
 * Shows group entities as selectable rows, each labelled with its custom name when one is set and
 * its original name otherwise. The adapter keeps one selected row index, which sets each row's
 * selected state. Gaining focus moves the selection to that row and reports it to the listener,
 * while a click only reports a selection. Selection changes are redrawn through payload binds
 * posted to the main thread, so only the selected flag is refreshed and the text stays as it is.
 * GroupDiffCallback matches rows by id and rebinds them when the displayed name, order or
 * visibility changes.
 */
package com.albevo.wave_iptv;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.entity.GroupEntity;

import java.util.List;

public class GroupNavigatorAdapter extends ListAdapter<GroupEntity, GroupNavigatorAdapter.ViewHolder> {

    /**
     * Marker passed to notifyItemChanged so the payload bind updates only the selected state and
     * skips the full bind.
     */
    private static final String PAYLOAD_SELECTION_CHANGED = "SELECTION_CHANGED";

    private final Context context;
    private final OnGroupSelectedListener listener;
    /**
     * Adapter index of the selected row, with -1 meaning none. It is an index, not a group id, so
     * after the list changes it points at whatever group now sits at that index.
     */
    private int selectedPosition = -1;

    public GroupNavigatorAdapter(Context context, DiffUtil.ItemCallback<GroupEntity> diffCallback, OnGroupSelectedListener listener) {
        super(diffCallback);
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_channel_group_navigator, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full bind. A payload list holding the selection marker
        // updates only the selected flag. Any other payload goes to the superclass method, which
        // by default falls back to the full bind.
        if (!payloads.isEmpty()) {
            if (payloads.contains(PAYLOAD_SELECTION_CHANGED)) {
                holder.updateSelectionState(position == selectedPosition);
            } else {
                super.onBindViewHolder(holder, position, payloads);
            }
        } else {
            onBindViewHolder(holder, position);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        GroupEntity group = getItem(position);

        // Uses the same naming rule as the click, focus and diff code: a null custom name falls
        // back to the original name.
        String displayName = group.getCustomName() != null ? group.getCustomName() : group.getOriginalName();
        Log.d("GroupNavigatorAdapter", "Full Bind: position=" + position + ", group=" + displayName + ", ID=" + group.getId());

        holder.groupName.setText(displayName);
        holder.updateSelectionState(position == selectedPosition);

        // Listeners are set again on each full bind and read the holder's position when they fire,
        // so a recycled holder reports its current row, not the position bound here.
        holder.itemView.setOnClickListener(v -> onItemClicked(holder, v));
        holder.itemView.setOnFocusChangeListener((v, hasFocus) -> onItemFocusChanged(holder, v, hasFocus));
    }

    /**
     * Only reports the selection and leaves selectedPosition as it is. Nothing happens when the
     * listener is null or the holder is no longer bound (NO_POSITION).
     */
    private void onItemClicked(@NonNull ViewHolder holder, @NonNull View v) {
        if (listener != null) {
            int pos = holder.getBindingAdapterPosition();
            if (pos != RecyclerView.NO_POSITION) {
                GroupEntity group = getItem(pos);
                String groupName = group.getCustomName() != null ? group.getCustomName() : group.getOriginalName();
                listener.onGroupSelected(group.getId(), groupName, pos);
            }
        }
    }

    private void onItemFocusChanged(@NonNull ViewHolder holder, @NonNull View v, boolean hasFocus) {
        // Refreshes the row's flag from the selection as it stands before this focus event. The
        // selection itself only follows focus when a listener is present.
        holder.updateSelectionState(holder.getBindingAdapterPosition() == selectedPosition);
        if (hasFocus) {
            if (listener != null) {
                int pos = holder.getBindingAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    // This posts redraws for the old and new rows before the listener hears of the
                    // focus. Setting the name's selected state then lets its marquee scroll, and
                    // losing focus stops it.
                    setSelectedPosition(pos);
                    GroupEntity group = getItem(pos);
                    String groupName = group.getCustomName() != null ? group.getCustomName() : group.getOriginalName();
                    listener.onGroupFocused(group.getId(), groupName, pos);
                    holder.groupName.setSelected(true);
                }
            }
        } else {
            holder.groupName.setSelected(false);
        }
    }

    /**
     * Returns null instead of throwing when the index falls outside the current list.
     */
    public GroupEntity getGroupAt(int position) {
        if (position >= 0 && position < getCurrentList().size()) {
            return getItem(position);
        }
        return null;
    }

    /**
     * Linear scan that returns the first group with this id, or null when none matches.
     */
    public GroupEntity getGroupById(long groupId) {
        List<GroupEntity> groups = getCurrentList();
        for (GroupEntity group : groups) {
            if (group.getId() == groupId) {
                return group;
            }
        }
        return null;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Example with selection 2 in a list of 5: passing 4 stores 4 and posts redraws for rows 2 and
     * 4. Passing 7 or -3 clears the selection to -1 and redraws only row 2. Passing 2 again does
     * nothing.
     */
    public void setSelectedPosition(int newPosition) {
        int oldPosition = this.selectedPosition;

        if (newPosition == oldPosition || newPosition < -1) {
            if (newPosition < -1 && oldPosition != -1) {
                this.selectedPosition = -1;
                // The old index is captured before the field changes. The redraw is posted to the
                // main looper, so it runs after this call returns, for example after the focus
                // callback that triggered it.
                new Handler(Looper.getMainLooper()).post(() -> notifyItemChanged(oldPosition, PAYLOAD_SELECTION_CHANGED));
            }
            return;
        }

        if (newPosition >= getCurrentList().size()) {
            if (oldPosition != -1) {
                this.selectedPosition = -1;
                new Handler(Looper.getMainLooper()).post(() -> notifyItemChanged(oldPosition, PAYLOAD_SELECTION_CHANGED));
            }
            return;
        }

        this.selectedPosition = newPosition;

        if (oldPosition != -1) {
             new Handler(Looper.getMainLooper()).post(() -> notifyItemChanged(oldPosition, PAYLOAD_SELECTION_CHANGED));
        }
        // The posted redraw runs later, so the lambda gets a final copy of the value.
        final int finalNewPos = this.selectedPosition;
        new Handler(Looper.getMainLooper()).post(() -> notifyItemChanged(finalNewPos, PAYLOAD_SELECTION_CHANGED));

        Log.d("GroupNavigatorAdapter", "setSelectedPosition: Nouvelle position = " + newPosition);
    }

    /**
     * Selects the first index whose group has this id. An unknown id leaves the selection
     * unchanged and only logs a warning.
     */
    public void setSelectedPositionByGroupId(long groupId) {
        List<GroupEntity> groups = getCurrentList();
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).getId() == groupId) {
                setSelectedPosition(i);
                return;
            }
        }
        Log.w("GroupNavigatorAdapter", "setSelectedPositionByGroupId: Groupe ID " + groupId + " non trouvé dans la liste");
    }

    /**
     * Items with the same id count as the same row. That row is rebound when its displayed name,
     * its order or its visible flag differs.
     */
    public static class GroupDiffCallback extends DiffUtil.ItemCallback<GroupEntity> {
        @Override
        public boolean areItemsTheSame(@NonNull GroupEntity oldItem, @NonNull GroupEntity newItem) {
            return oldItem.getId() == newItem.getId();
        }

        @Override
        public boolean areContentsTheSame(@NonNull GroupEntity oldItem, @NonNull GroupEntity newItem) {
            String oldName = oldItem.getCustomName() != null ? oldItem.getCustomName() : oldItem.getOriginalName();
            String newName = newItem.getCustomName() != null ? newItem.getCustomName() : newItem.getOriginalName();
            return oldName.equals(newName) &&
                   oldItem.getOrder() == newItem.getOrder() &&
                   oldItem.isVisible() == newItem.isVisible();
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView groupName;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            groupName = itemView.findViewById(R.id.group_name);

            // Single line with horizontal scrolling is the setup a marquee needs. The marquee runs
            // while the text view is selected, which the focus handler toggles.
            groupName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            groupName.setHorizontallyScrolling(true);
            groupName.setSingleLine(true);
        }

        public void updateSelectionState(boolean isSelected) {
            // Marks the whole row view, separately from the name's selected state that drives the
            // marquee, so row drawables can react to it.
            itemView.setSelected(isSelected);
            Log.v("GroupNavigatorAdapter", "ViewHolder " + this.getBindingAdapterPosition() + " - updateSelectionState: " + isSelected);
        }
    }

    /**
     * onGroupSelected fires on click and onGroupFocused on gaining focus. Both pass the id, the
     * displayed name and the adapter position.
     */
    public interface OnGroupSelectedListener {
        void onGroupSelected(long groupId, String groupName, int position);
        void onGroupFocused(long groupId, String groupName, int position);
    }
}
