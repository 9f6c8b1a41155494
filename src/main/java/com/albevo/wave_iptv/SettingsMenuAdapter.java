/*
 * Shows a list of settings menu titles and highlights one selected row. Clicking a row moves the
 * highlight and reports that row's item to the listener. The selection index lives in the adapter;
 * both the old and new rows are rebound, so only the current row shows as selected.
 */
package com.albevo.wave_iptv;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class SettingsMenuAdapter extends RecyclerView.Adapter<SettingsMenuAdapter.ViewHolder> {
    
    private final List<SettingsMenuItem> menuItems;
    private final OnMenuItemClickListener listener;
    /**
     * Starts at 0, so the first menu entry is highlighted before any click.
     */
    private int selectedPosition = 0;

    public interface OnMenuItemClickListener {
        void onMenuItemClick(SettingsMenuItem item);
    }

    public static class SettingsMenuItem {
        private final String title;
        /**
         * Integer code passed back unchanged to the listener to tell which screen to open.
         */
        private final int fragmentType;

        public SettingsMenuItem(String title, int fragmentType) {
            this.title = title;
            this.fragmentType = fragmentType;
        }

        public String getTitle() {
            return title;
        }

        public int getFragmentType() {
            return fragmentType;
        }
    }

    public SettingsMenuAdapter(List<SettingsMenuItem> menuItems, OnMenuItemClickListener listener) {
        this.menuItems = menuItems;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_settings_menu, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SettingsMenuItem item = menuItems.get(position);
        
        holder.textView.setText(item.getTitle());
        // The selected state comes from selectedPosition at bind time, so a row changes highlight
        // only when it is rebound.
        holder.itemView.setSelected(position == selectedPosition);
        holder.itemView.setOnClickListener(view -> handleItemClick(holder, item, view));
    }

    
    private void handleItemClick(ViewHolder holder, SettingsMenuItem item, View view) {
        int previousPosition = selectedPosition;
        // The holder's current adapter position is read at click time rather than the position
        // captured during binding.
        selectedPosition = holder.getAdapterPosition();
        
        // Both the previous and the new row are notified, so the old highlight is cleared and the
        // new one is drawn.
        notifyItemChanged(previousPosition);
        notifyItemChanged(selectedPosition);
        
        // The listener is called after the highlight update has been requested.
        listener.onMenuItemClick(item);
    }

    @Override
    public int getItemCount() {
        return menuItems.size();
    }
    
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView textView;
        
        public ViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.menuItemText);
        }
    }
}
