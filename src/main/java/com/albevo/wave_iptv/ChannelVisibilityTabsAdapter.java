/*
 * Backs a RecyclerView of group tabs, labelling each with the group's custom name when set and its
 * original name otherwise. The adapter keeps one selectedPosition, drawn with an indicator
 * foreground and the accent colour. setSelectedPosition moves that selection and rebinds the
 * affected tabs. Clicks and focus gains go to an OnTabClickListener with the tab's current
 * position, and the adapter never changes the selection by itself, so the caller decides when to
 * call setSelectedPosition. Group IDs serve as stable IDs.
 */
package com.albevo.wave_iptv;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.entity.GroupEntity;

import java.util.List;

public class ChannelVisibilityTabsAdapter extends RecyclerView.Adapter<ChannelVisibilityTabsAdapter.TabViewHolder> {

    public interface OnTabClickListener {
        void onTabClicked(int position);
        void onTabFocused(int position);
    }

    private final List<GroupEntity> groups;
    private final OnTabClickListener listener;
    /**
     * Starts at 0 even for an empty list; binding and setSelectedPosition both check bounds, so
     * nothing is styled until a tab exists.
     */
    private int selectedPosition = 0;

    public ChannelVisibilityTabsAdapter(List<GroupEntity> groups, OnTabClickListener listener) {
        this.groups = groups;
        this.listener = listener;
        setHasStableIds(true);
    }

    @androidx.annotation.NonNull
    @Override
    public TabViewHolder onCreateViewHolder(@androidx.annotation.NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tab_group_management, parent, false);
        return new TabViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@androidx.annotation.NonNull TabViewHolder holder, int position) {
        // Positions outside the list are skipped rather than causing an exception.
        if (position < 0 || position >= groups.size()) return;

        GroupEntity group = groups.get(position);
        // An empty custom name counts as unset: custom "" with original "News" shows "News".
        String displayName = (group.getCustomName() != null && !group.getCustomName().isEmpty())
                ? group.getCustomName() : group.getOriginalName();

        holder.tabTextView.setText(displayName);

        boolean isSelected = (position == selectedPosition);

        if (isSelected) {
            holder.tabTextView.setForeground(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.selected_indicator));
            holder.tabTextView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.Settings_accent_color));
        } else {
            // Both branches set the foreground and the colour, so a recycled holder never keeps
            // the previous tab's selected look.
            holder.tabTextView.setForeground(null);
            holder.tabTextView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.Settings_text_secondary));
        }

        holder.itemView.setSelected(isSelected);

        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onTabClicked(holder.getBindingAdapterPosition());
            }
        });

        // Only focus gain is reported; losing focus triggers no callback.
        holder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus && listener != null) {
                listener.onTabFocused(holder.getBindingAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    @Override
    public long getItemId(int position) {
        if (position >= 0 && position < groups.size()) {
            return groups.get(position).getId();
        }
        return RecyclerView.NO_ID;
    }

    /**
     * Set the selected position and update UI accordingly.
     * This method updates the visual indication of the selected tab.
     */
    public void setSelectedPosition(int newPosition) {
        // Out-of-range values are ignored and leave the current selection unchanged.
        if (newPosition < 0 || newPosition >= groups.size()) {
            return;
        }

        int oldPosition = selectedPosition;
        selectedPosition = newPosition;

        // Refresh the old and the new position, or just the current one if unchanged
        if (oldPosition != newPosition) {
            // Example: going from 0 to 2 rebinds tab 0 with secondary styling and tab 2 with the
            // indicator and accent colour; these are full rebinds, which also reattach the click
            // and focus listeners.
            notifyItemChanged(oldPosition);
            notifyItemChanged(selectedPosition);
        } else {
            notifyItemChanged(newPosition);
        }
    }

    /**
     * Caches only the tab's TextView; all styling and listeners are set in onBindViewHolder.
     */
    public static class TabViewHolder extends RecyclerView.ViewHolder {
        final TextView tabTextView;

        public TabViewHolder(@androidx.annotation.NonNull View itemView) {
            super(itemView);
            tabTextView = itemView.findViewById(R.id.tabTextView);
        }
    }
}
