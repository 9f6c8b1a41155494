/*
 * Binds each group entry to a row that shows its name and a visibility switch. A switch change is
 * sent to the fragment together with a callback that commits the new value or sets the switch
 * back. At every bind the stored visible flag on the item, not the switch, decides what is shown.
 * A row click toggles the switch through the same path, and focus swaps the row background.
 */
package com.albevo.wave_iptv;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Liste des groupes avec un switch de visibilité par groupe.
 * Le changement n'est appliqué qu'après confirmation du fragment ; sinon le switch revient à l'état précédent.
 */
public class GroupVisibilityAdapter extends RecyclerView.Adapter<GroupVisibilityAdapter.ViewHolder> {

    /**
     * Items in this list are changed in place when a change is confirmed, so the list is shared
     * with whoever supplied it.
     */
    private List<GroupVisibilityListFragment.GroupVisibilityItem> groups;
    private GroupVisibilityListFragment fragment;

    public GroupVisibilityAdapter(List<GroupVisibilityListFragment.GroupVisibilityItem> groups,
                                  GroupVisibilityListFragment fragment) {
        this.groups = groups;
        this.fragment = fragment;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_group_visibility, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        GroupVisibilityListFragment.GroupVisibilityItem item = groups.get(position);

        holder.tvGroupName.setText(item.groupName);

        // Retire l'ancien listener pour que setChecked ne le déclenche pas
        holder.switchVisibility.setOnCheckedChangeListener(null);

        // Afficher l'état actuel
        holder.switchVisibility.setChecked(item.visible);

        // Listener pour le switch
        setupSwitchListener(holder);

        holder.itemView.setOnFocusChangeListener((view, hasFocus) -> {
            updateFocusBackground(view, hasFocus);
        });

        // Toggling the switch fires its change listener, so a click runs the same confirmation
        // path as tapping the switch.
        holder.itemView.setOnClickListener(v -> {
            toggleSwitchIfAttached(holder, v);
        });
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    /**
     * Installe le listener du switch :
     * - appel direct du fragment
     * - l'état n'est validé qu'après le callback
     */
    private void setupSwitchListener(ViewHolder holder) {
        // The listener captures the holder, not a position, and looks the position up again each
        // time it fires.
        holder.switchVisibility.setOnCheckedChangeListener((buttonView, isChecked) -> {
            handleSwitchChanged(holder, buttonView, isChecked);
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvGroupName;
        SwitchCompat switchVisibility;

        public ViewHolder(View itemView) {
            super(itemView);
            tvGroupName = itemView.findViewById(R.id.tvGroupNameVisibility);
            switchVisibility = itemView.findViewById(R.id.switchVisibility);
        }
    }

    private static void updateFocusBackground(View view, boolean hasFocus) {
        if (hasFocus) {
            view.setBackgroundResource(R.drawable.group_visibility_item_bg_selector);
        } else {
            view.setBackgroundResource(android.R.color.transparent);
        }
    }

    private static void toggleSwitchIfAttached(ViewHolder holder, View view) {
        // A holder that is not bound to a row reports NO_POSITION, and the toggle is skipped.
        if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            holder.switchVisibility.toggle();
        }
    }

    private void handleSwitchChanged(ViewHolder holder, CompoundButton buttonView, boolean isChecked) {
        int position = holder.getAdapterPosition();
        
        if (position == RecyclerView.NO_POSITION) return;

        // The item is captured here, so the callback commits to this group even if the holder
        // shows another one by the time the answer arrives.
        GroupVisibilityListFragment.GroupVisibilityItem item = groups.get(position);

        if (fragment != null) {
            // The fragment answers through the lambda, which carries the requested state and the
            // holder for a possible revert.
            fragment.changeGroupVisibility(item.groupId, isChecked, success ->
                applyConfirmedVisibility(item, isChecked, holder, success)
            );
        }
    }

    private void applyConfirmedVisibility(GroupVisibilityListFragment.GroupVisibilityItem item,
                                          boolean isChecked,
                                          ViewHolder holder,
                                          boolean success) {
        if (success) {
            // Commit l'état réussi
            item.visible = isChecked;
            fragment.onGroupVisibilityChanged();
        } else {
            // Annuler le changement visuel - revenir à l'état précédent
            int position = holder.getAdapterPosition();
            // Le holder affiche désormais un autre groupe : le prochain bind montrera l'état stocké
            if (position == RecyclerView.NO_POSITION || groups.get(position) != item) return;
            // Without the listener, setChecked does not start another visibility request. The
            // listener is installed again afterwards.
            holder.switchVisibility.setOnCheckedChangeListener(null);
            holder.switchVisibility.setChecked(item.visible);
            setupSwitchListener(holder);
        }
    }
}
