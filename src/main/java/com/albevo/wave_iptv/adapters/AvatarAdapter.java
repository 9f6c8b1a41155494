/*
 * Shows resource ids as circular avatar images in a RecyclerView and tracks one chosen item by its
 * position. A tap reports the resource id to the listener and moves the selection, refreshing only
 * the old and new rows; setSelectedAvatar does the same from outside by looking the id up.
 * setAvatars replaces the data and clears the selection. The chosen item is marked with the
 * activated state, and focus with the selected state.
 */
package com.albevo.wave_iptv.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;


import com.google.android.material.imageview.ShapeableImageView;
import com.albevo.wave_iptv.R;


import java.util.ArrayList;
import java.util.List;

public class AvatarAdapter extends RecyclerView.Adapter<AvatarAdapter.AvatarViewHolder> {

    private final List<Integer> avatarResIds;
    /**
     * Adapter position of the chosen avatar, or -1 when none is chosen.
     */
    private int selectedPosition = -1;
    private final OnAvatarSelectedListener listener;
    /**
     * Used by bind to load images; it is set in onCreateViewHolder, which always runs before a
     * holder can be bound.
     */
    private Context context; // Context of the parent, set when a view holder is created

    public interface OnAvatarSelectedListener {
        void onAvatarSelected(int avatarResId);
    }

    public AvatarAdapter(List<Integer> avatarResIds, OnAvatarSelectedListener listener) {
        // Make a copy to prevent external modifications
        this.avatarResIds = new ArrayList<>(avatarResIds);
        this.listener = listener;
    }

    @NonNull
    @Override
    public AvatarViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext(); // Get context
        View view = LayoutInflater.from(context).inflate(R.layout.item_avatar, parent, false);
        return new AvatarViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AvatarViewHolder holder, int position) {
        int avatarResId = avatarResIds.get(position);
        holder.bind(avatarResId, position == selectedPosition);
    }

    @Override
    public int getItemCount() {
        return avatarResIds.size();
    }

    public void setAvatars(List<Integer> newAvatarResIds) {
        // Clears and refills the final list instead of replacing it; null input leaves the list
        // empty.
        this.avatarResIds.clear();
        if (newAvatarResIds != null) {
            this.avatarResIds.addAll(newAvatarResIds);
        }
        // Reset selection as the dataset changed.
        int oldSelectedPosition = selectedPosition;
        selectedPosition = -1;
        notifyDataSetChanged(); // Full refresh is okay here as the whole list changes

        if (oldSelectedPosition != -1 && avatarResIds.size() > 0) {
            // Selection is not restored.
        }
    }


    public void setSelectedAvatar(int avatarResIdToSelect) {
        // indexOf finds the first matching position, and an unknown id leaves the selection
        // unchanged. Example: ids [a, b, c] with a chosen; selecting c sets position 2 and
        // refreshes rows 0 and 2.
        int foundPosition = avatarResIds.indexOf(avatarResIdToSelect);
        if (foundPosition != -1) {
            if (foundPosition != this.selectedPosition) {
                int previouslySelected = this.selectedPosition;
                this.selectedPosition = foundPosition;
                if (previouslySelected != -1) {
                    notifyItemChanged(previouslySelected); // Deselect old
                }
                notifyItemChanged(this.selectedPosition); // Select new
            }
        }
    }

    public class AvatarViewHolder extends RecyclerView.ViewHolder {
        ShapeableImageView ivAvatarChoice;
        View itemViewRoot; // To apply selection state to the root of the item

        public AvatarViewHolder(View itemView) {
            super(itemView);
            this.itemViewRoot = itemView;
            ivAvatarChoice = itemView.findViewById(R.id.ivAvatarChoice);
            itemView.setOnClickListener(v -> {
                // Reads the position at click time because holders are reused; NO_POSITION covers
                // a row whose change is still pending.
                int currentPosition = getAdapterPosition();
                if (currentPosition != RecyclerView.NO_POSITION && listener != null) {
                    int selectedResId = avatarResIds.get(currentPosition);
                    listener.onAvatarSelected(selectedResId);

                    // Update selection state in adapter
                    if (selectedPosition != currentPosition) {
                        int previouslySelected = selectedPosition;
                        selectedPosition = currentPosition;
                        notifyItemChanged(previouslySelected); // Notify old item to deselect
                        notifyItemChanged(selectedPosition);   // Notify new item to select
                    }
                }
            });

            itemView.setOnFocusChangeListener((v, hasFocus) -> {
                // Focus maps to the selected state, kept apart from activated so a focused row and
                // the chosen row can be styled separately.
                itemViewRoot.setSelected(hasFocus);
            });
        }

        public void bind(int avatarResId, boolean isSelected) {
            // Glide caches the shared, locked circle-crop options itself
            com.bumptech.glide.Glide.with(context)
                    .load(avatarResId)
                    .apply(com.bumptech.glide.request.RequestOptions.circleCropTransform())
                    .placeholder(R.drawable.ic_profile_placeholder)
                    .into(ivAvatarChoice);

            // Set on every bind so a reused holder drops the chosen mark of the row it showed
            // before.
            itemViewRoot.setActivated(isSelected);
        }
    }
}
