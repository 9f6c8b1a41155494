/*
 * Backs a RecyclerView list of channel entries, where each row shows the name, a hidden-status
 * label and a switch that reflects visibility. Switch flips, clicks, long presses and key-downs
 * are passed to a ChannelActionListener along with the row's current adapter position, and the
 * adapter never changes the list itself. At most one row at a time is marked for moving, held in
 * selectedForMove. setSelectedForMove repaints only the selection indicator of the affected rows
 * through the SELECTION payload. Stable IDs come from each entry's channelId.
 */
package com.albevo.wave_iptv;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class ChannelVisibilityAdapter extends RecyclerView.Adapter<ChannelVisibilityAdapter.ChannelViewHolder> {

    /**
     * Every callback gets the position from getBindingAdapterPosition at event time, which is
     * RecyclerView.NO_POSITION (-1) if the row is no longer bound to an item; onItemKey returns
     * whether the key was consumed.
     */
    public interface ChannelActionListener {
        void onToggleVisibility(int position, boolean visible);
        void onItemClicked(int position);
        void onRenameRequested(int position);
        boolean onItemKey(int position, int keyCode);
    }

    /**
     * The list is kept by reference, not copied, so whoever changes it must call the notify
     * methods to keep rows in sync.
     */
    private final List<app.epg.ChannelEntry> data;
    private final ChannelActionListener listener;
    /**
     * Position marked for moving; -1 equals RecyclerView.NO_POSITION and means no row is marked.
     */
    private int selectedForMove = -1;

    /**
     * Partial-update marker: a rebind carrying it only toggles the selection indicator instead of
     * resetting text, colours and listeners.
     */
    public enum Payload {
        SELECTION
    }

    public ChannelVisibilityAdapter(List<app.epg.ChannelEntry> data, ChannelActionListener listener) {
        this.data = data;
        this.listener = listener;
        // Stable IDs rely on getItemId, which returns channelId, so channelId values must be
        // distinct within the list.
        setHasStableIds(true);
    }

    @androidx.annotation.NonNull
    @Override
    public ChannelViewHolder onCreateViewHolder(@androidx.annotation.NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_channel_visibility, parent, false);
        return new ChannelViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@androidx.annotation.NonNull ChannelViewHolder holder, int position) {
        holder.bind(data.get(position), position == selectedForMove);
    }

    @Override
    public void onBindViewHolder(@androidx.annotation.NonNull ChannelViewHolder holder, int position, @androidx.annotation.NonNull List<Object> payloads) {
        // A bind without SELECTION, including a plain notifyItemChanged, falls through to the full
        // bind; when SELECTION is present, any other payloads in the same batch are ignored.
        if (payloads.isEmpty() || !payloads.contains(Payload.SELECTION)) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            holder.updateSelection(position == selectedForMove);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public long getItemId(int position) {
        // Out-of-range positions return NO_ID instead of throwing.
        if (position >= 0 && position < data.size()) {
            return data.get(position).channelId;
        }
        return RecyclerView.NO_ID;
    }

    /**
     * Example: moving the mark from 3 to 5 sends SELECTION to row 3 (indicator off), then to row 5
     * (indicator on); passing -1 clears the mark and notifies only the old row. Positions are not
     * range-checked here.
     */
    public void setSelectedForMove(int newSelectedPosition) {
        int oldSelected = selectedForMove;
        selectedForMove = newSelectedPosition;
        if (oldSelected != RecyclerView.NO_POSITION) {
            notifyItemChanged(oldSelected, Payload.SELECTION);
        }
        if (selectedForMove != RecyclerView.NO_POSITION) {
            notifyItemChanged(selectedForMove, Payload.SELECTION);
        }
    }

    public class ChannelViewHolder extends RecyclerView.ViewHolder {

        final TextView channelName;
        final TextView channelStatus;
        final SwitchCompat visibilitySwitch;
        final View selectionIndicator;

        public ChannelViewHolder(@androidx.annotation.NonNull View itemView) {
            super(itemView);
            selectionIndicator = itemView.findViewById(R.id.viewSelection);
            channelName = itemView.findViewById(R.id.textChannelName);
            channelStatus = itemView.findViewById(R.id.textChannelStatus);
            visibilitySwitch = itemView.findViewById(R.id.switchChannelVisibility);
        }

        public void bind(app.epg.ChannelEntry item, boolean isSelectedForMove) {
            channelName.setText(item.displayName);

            // Show/hide status indicator based on hidden state
            channelStatus.setVisibility(item.hidden ? View.VISIBLE : View.GONE);
            // Every row gets the same hidden-status string; only its visibility differs.
            channelStatus.setText(itemView.getContext().getString(R.string.channel_status_hidden));

            // Set switch state - switch shows visibility, so it's the opposite of hidden
            visibilitySwitch.setOnCheckedChangeListener(null);
            // The old listener was cleared just above, so this programmatic setChecked on a
            // rebound or recycled row does not report a toggle the user never made.
            visibilitySwitch.setChecked(!item.hidden);

            visibilitySwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (listener != null) {
                    // isChecked = true means visible, so hidden = !isChecked
                    listener.onToggleVisibility(getBindingAdapterPosition(), isChecked);
                }
            });

            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClicked(getBindingAdapterPosition());
                }
            });
            // Returning true consumes the long press, so no click reaches onItemClicked after it.
            itemView.setOnLongClickListener(v -> {
                if (listener != null) {
                    listener.onRenameRequested(getBindingAdapterPosition());
                }
                return true;
            });
            // Only ACTION_DOWN reaches the listener; key-up returns false and goes on to default
            // handling, so each press is reported once.
            itemView.setOnKeyListener((v, keyCode, event) -> {
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                return listener != null && listener.onItemKey(getBindingAdapterPosition(), keyCode);
            });
            // The name's selected state follows row focus; TextView uses selected state for
            // effects such as marquee scrolling.
            itemView.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    channelName.setSelected(true);
                } else {
                    channelName.setSelected(false);
                }});

            // Applied last, so a holder recycled from another row shows this item's move mark and
            // hidden colour.
            updateSelection(isSelectedForMove);
            updateHiddenStyle(item.hidden);
        }

        public void updateSelection(boolean isSelectedForMove) {
            selectionIndicator.setVisibility(isSelectedForMove ? View.VISIBLE : View.GONE);
            itemView.setSelected(isSelectedForMove);
        }

        private void updateHiddenStyle(boolean isHidden) {
            // Hidden channels get the secondary text colour and visible ones the primary; the
            // status label's colour is left alone.
            int primaryColor = ContextCompat.getColor(itemView.getContext(), R.color.Settings_text_primary);
            int secondaryColor = ContextCompat.getColor(itemView.getContext(), R.color.Settings_text_secondary);
            channelName.setTextColor(isHidden ? secondaryColor : primaryColor);
        }
    }
}
