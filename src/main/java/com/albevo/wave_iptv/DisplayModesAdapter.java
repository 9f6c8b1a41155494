/*
 * Feeds a RecyclerView with a list of display modes and tracks one chosen mode by a text key
 * rather than by object identity or list position. Selection can come from either setSelectedMode
 * overload, from clearSelection or from a row click, and all of them go through
 * updateSelectedModeKey. Each bind compares the row's own key with the stored one to set that
 * row's selected state. A click first updates the selection and then forwards the clicked mode to
 * the listener given at construction.
 */
package com.albevo.wave_iptv;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class DisplayModesAdapter extends RecyclerView.Adapter<DisplayModesAdapter.DisplayModeViewHolder> {

    /**
     * The adapter owns this list: setDisplayModes copies the caller's entries into it, so later
     * changes to the caller's list do not show up here until it is set again.
     */
    private List<AutoFramerateManager.DisplayModeInfo> displayModes = new ArrayList<>();
    private final OnModeClickListener clickListener;

    /**
     * Null means no row is selected; otherwise this holds a key in the format built by
     * buildModeKey.
     */
    @androidx.annotation.Nullable
    private String selectedModeKey = null;

    public interface OnModeClickListener {
        void onModeClicked( AutoFramerateManager.DisplayModeInfo mode);
    }

    public DisplayModesAdapter(OnModeClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setSelectedMode(@androidx.annotation.Nullable AutoFramerateManager.DisplayModeInfo mode) {
        if (mode == null) {
            updateSelectedModeKey(null);
        } else {
            updateSelectedModeKey(buildModeKey(mode));
        }
    }

    public void clearSelection() {
        updateSelectedModeKey(null);
    }

    /**
     * Redraws every row only when the key really changes, so selecting the same mode again causes
     * no rebind.
     */
    private void updateSelectedModeKey(@androidx.annotation.Nullable String newKey) {
        if (!Objects.equals(selectedModeKey, newKey)) {
            selectedModeKey = newKey;
            notifyDataSetChanged();
        }
    }

    private String buildModeKey(AutoFramerateManager.DisplayModeInfo mode) {
        return buildModeKey(mode.width, mode.height, mode.refreshRate);
    }

    public void setSelectedMode(int width, int height, float refreshRate) {
        updateSelectedModeKey(buildModeKey(width, height, refreshRate));
    }

    private String buildModeKey(int width, int height, float refreshRate) {
        return width + "x" + height + "@" + String.format(Locale.US, "%.3f", refreshRate);
    }

    /**
     * A null list empties the adapter instead of failing.
     */
    public void setDisplayModes(@Nullable List<AutoFramerateManager.DisplayModeInfo> modes) {
        displayModes.clear();
        if (modes != null) {
            displayModes.addAll(modes);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public DisplayModeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_display_mode, parent, false);
        return new DisplayModeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DisplayModeViewHolder holder, int position) {
        AutoFramerateManager.DisplayModeInfo mode = displayModes.get(position);
        boolean isSelected = selectedModeKey != null && selectedModeKey.equals(buildModeKey(mode));
        holder.bind(mode, isSelected);

        // The position is read again at click time because the position seen at bind time may be
        // stale after the list changes. NO_POSITION means the row is being removed, so the click
        // is dropped.
        holder.itemView.setOnClickListener(v -> {
            int adapterPosition = holder.getBindingAdapterPosition();
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return;
            }
            AutoFramerateManager.DisplayModeInfo clickedMode = displayModes.get(adapterPosition);
            setSelectedMode(clickedMode);
            if (clickListener != null) {
                clickListener.onModeClicked(clickedMode);
            }
        });
    }

    @Override
    public int getItemCount() {
        return displayModes.size();
    }

    public static class DisplayModeViewHolder extends RecyclerView.ViewHolder {
        private final TextView textResolution;
        private final TextView textRefreshRate;
        private final ImageView iconCurrent;
        private final ImageView iconCompatible;

        public DisplayModeViewHolder(@NonNull View itemView) {
            super(itemView);
            textResolution = itemView.findViewById(R.id.text_resolution);
            textRefreshRate = itemView.findViewById(R.id.text_refresh_rate);
            iconCurrent = itemView.findViewById(R.id.icon_current);
            iconCompatible = itemView.findViewById(R.id.icon_compatible);

            // Lets rows take focus both from key navigation and in touch mode, and react to
            // clicks.
            itemView.setFocusable(true);
            itemView.setFocusableInTouchMode(true);
            itemView.setClickable(true);
        }

        /**
         * Returns true as soon as any listed common video rate passes the mode's isCompatibleWith
         * check.
         */
        private boolean isCompatibleWithCommonFramerates(AutoFramerateManager.DisplayModeInfo mode) {
            float[] commonFramerates = { 23.976f, 24f, 25f, 29.97f, 30f, 50f, 59.94f, 60f };
            for (float fr : commonFramerates) {
                if (mode.isCompatibleWith(fr)) return true;
            }
            return false;
        }

        public void bind(AutoFramerateManager.DisplayModeInfo mode, boolean isSelected) {
            textResolution.setText(mode.width + "x" + mode.height);
            // Uses the default locale and one decimal, so 23.976 shows as 24.0 Hz, while the
            // selection key keeps three decimals.
            textRefreshRate.setText(String.format("%.1f Hz", mode.refreshRate));

            iconCurrent.setVisibility(mode.isCurrentMode ? View.VISIBLE : View.GONE);

            boolean isCompatible = isCompatibleWithCommonFramerates(mode);
            iconCompatible.setVisibility(isCompatible ? View.VISIBLE : View.GONE);

            // Modes other than the current one are drawn dimmed at 70 percent opacity.
            float alpha = mode.isCurrentMode ? 1.0f : 0.7f;
            itemView.setAlpha(alpha);

            // The selected flag drives whatever selected-state styling the row layout defines.
            itemView.setSelected(isSelected);
        }
    }
}
