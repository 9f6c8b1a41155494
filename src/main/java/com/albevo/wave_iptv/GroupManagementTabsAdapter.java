/*
 * Renders a row of tab titles and marks one selected tab with a foreground indicator and the
 * accent color. A click only reports its position to OnTabClickListener; the highlight moves when
 * the owner calls setSelectedTab, which rebinds the old and new tabs and scrolls the attached
 * RecyclerView to the new one.
 */
package com.albevo.wave_iptv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class GroupManagementTabsAdapter extends RecyclerView.Adapter<GroupManagementTabsAdapter.TabViewHolder> {

    private final List<String> tabTitles;
    /**
     * Starts at 0, so the first tab shows as selected before any call to setSelectedTab.
     */
    private int selectedPosition = 0;
    private final OnTabClickListener listener;
    private RecyclerView recyclerView;

    public interface OnTabClickListener {
        void onTabClick(int position);
    }

    public GroupManagementTabsAdapter(List<String> tabTitles, OnTabClickListener listener) {
        this.tabTitles = tabTitles;
        this.listener = listener;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept so setSelectedTab can scroll; it stays null until the adapter is attached.
        this.recyclerView = recyclerView;
    }

    @NonNull
    @Override
    public TabViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_tab_group_management, parent, false);
        return new TabViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TabViewHolder holder, int position) {
        holder.tabTextView.setText(tabTitles.get(position));
        boolean isSelected = (selectedPosition == position);

        Context context = holder.itemView.getContext();

        if (isSelected) {
            holder.tabTextView.setForeground(ContextCompat.getDrawable(context, R.drawable.selected_indicator));
            holder.tabTextView.setTextColor(ContextCompat.getColor(context, R.color.Settings_accent_color));
        } else {
            // Unselected rows must clear the indicator, since a recycled holder may still carry
            // it.
            holder.tabTextView.setForeground(null);
            holder.tabTextView.setTextColor(ContextCompat.getColor(context, R.color.Settings_text_secondary));
        }

        holder.itemView.setOnClickListener(v -> handleClick(holder, v));

        holder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
        });
    }

    @Override
    public int getItemCount() {
        return tabTitles.size();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedTab(int newPos) {
        // Out-of-range positions are ignored, including NO_POSITION (-1) from a click made while
        // layout is pending.
        if (newPos < 0 || newPos >= tabTitles.size()) return;

        // For example, moving from tab 0 to tab 2 rebinds just those two tabs, then scrolls to 2.
        int oldPos = selectedPosition;
        selectedPosition = newPos;

        // Only update the visual state of the changed items (oldPos and newPos)
        notifyItemChanged(oldPos);
        notifyItemChanged(selectedPosition);

        if (recyclerView != null) {
            recyclerView.smoothScrollToPosition(selectedPosition);
        }
    }

    private void handleClick(TabViewHolder holder, View view) {
        if (listener != null) {
            // Reports the holder's current position, which can be NO_POSITION while layout is
            // pending; the selection is not changed here.
            listener.onTabClick(holder.getAdapterPosition());
        }
    }

    public static class TabViewHolder extends RecyclerView.ViewHolder {
        TextView tabTextView;

        public TabViewHolder(@NonNull View itemView) {
            super(itemView);
            tabTextView = itemView.findViewById(R.id.tabTextView);
        }
    }
}
