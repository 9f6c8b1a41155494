/*
 * Shows a list of groups for a TV remote, one row per GroupEntity with its display name and a film
 * or series count read from MediaGroupCountCache. It keeps one selected group id, which is set by
 * a click, by focus or through setSelectedGroupId, and rows redraw their highlight from that id.
 * Clicks, and focus changes when enabled, are reported to OnGroupInteractionListener; up and down
 * keys go to FilmsActivity and left goes to the listener. updateGroups swaps the list and drops a
 * selection whose group is gone, and updateCounts rebinds every row so counts are read again.
 */
package com.albevo.wave_iptv;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.entity.GroupEntity;

import java.util.List;
import java.util.Map;

public class FilmsGroupsAdapter extends RecyclerView.Adapter<FilmsGroupsAdapter.ViewHolder> {
    private static final String TAG = "FilmsGroupsAdapter";
    private List<GroupEntity> groups;
    private final FilmsActivity activity;
    private final Context context;
    private final OnGroupInteractionListener groupInteractionListener;

    // Indique si l'adaptateur est utilisé dans le menu intégré ou le tiroir
    private final boolean isIntegratedMode;
    // Indique si le focus sur un groupe doit déclencher son chargement
    private final boolean focusSelectionEnabled;

    /**
     * Id of the highlighted group, or null when none; each row compares it with its own id in
     * onBindViewHolder to set its selected state.
     */
    private Long currentSelectedGroupId = null;

    /**
     * Callbacks for the owner: onGroupSelected on a click, onGroupFocused on focus only when
     * focusSelectionEnabled is set, and onLeftKeyPress on each DPAD_LEFT press.
     */
    public interface OnGroupInteractionListener {
        void onGroupSelected(GroupEntity group);
        void onGroupFocused(GroupEntity group);
        void onLeftKeyPress();
    }

    public FilmsGroupsAdapter(Context context, FilmsActivity activity, List<GroupEntity> groups, OnGroupInteractionListener listener) {
        // Drawer mode with focus loading off, so up and down go to moveFocusVertical and focus
        // alone never calls onGroupFocused.
        this(context, activity, groups, listener, false, false);
    }

    public FilmsGroupsAdapter(Context context, FilmsActivity activity, List<GroupEntity> groups, OnGroupInteractionListener listener,
                              boolean isIntegratedMode, boolean focusSelectionEnabled) {
        this.context = context;
        this.activity = activity;
        this.groups = groups;
        this.groupInteractionListener = listener;
        this.isIntegratedMode = isIntegratedMode;
        this.focusSelectionEnabled = focusSelectionEnabled;
        Log.d(TAG, "FilmsGroupsAdapter créé - Mode intégré: " + isIntegratedMode +
                ", Focus selection: " + focusSelectionEnabled +
                ", Nombre de groupes: " + (groups != null ? groups.size() : 0));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.drawer_group_item_tv, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Guards against a stale position; on a bad one the holder is left as last bound, with its
        // old text and listeners.
        if (position < 0 || position >= groups.size()) {
            Log.e(TAG, "Position invalide: " + position + ", taille: " + groups.size());
            return;
        }

        GroupEntity group = groups.get(position);
        final long groupId = group.getId();
        // The custom name wins when set; otherwise the original name is shown.
        String updatedGroupName = group.getCustomName() != null ? group.getCustomName() : group.getOriginalName();

        // A recycled holder still carries the listeners and selected state of the row it showed
        // before, so they are cleared before this row's are set.
        holder.itemView.setOnClickListener(null);
        holder.itemView.setOnFocusChangeListener(null);
        holder.itemView.setOnKeyListener(null);
        holder.itemView.setSelected(false);

        holder.groupName.setText(updatedGroupName);

        // -1 marks no count, and it stays -1 for any type other than VOD or SERIE (compared
        // ignoring case), such as a LIVE group.
        int count = -1;
        String type = group.getType();

        if ("VOD".equalsIgnoreCase(type)) {
            count = MediaGroupCountCache.getFilmCount(groupId);
        } else if ("SERIE".equalsIgnoreCase(type)) {
            count = MediaGroupCountCache.getSerieCount(groupId);
        }

        Log.d(TAG, "onBindViewHolder - groupId: " + groupId + ", type: " + type + ", count: " + count);

        // Any negative count hides the view with INVISIBLE rather than GONE, which keeps its space
        // so names stay aligned whether or not a count is shown.
        if (count >= 0) {
            holder.groupCount.setText(String.valueOf(count));
            holder.groupCount.setVisibility(View.VISIBLE);
        } else {
            holder.groupCount.setVisibility(View.INVISIBLE);
        }

        holder.itemView.setSelected(currentSelectedGroupId != null && currentSelectedGroupId.equals(groupId));

        // The position is read at click time rather than captured at bind, so the right group is
        // used after items move without a rebind.
        holder.itemView.setOnClickListener(v -> {
            int adapterPosition = holder.getBindingAdapterPosition();
            if (adapterPosition != RecyclerView.NO_POSITION && adapterPosition < groups.size()) {
                GroupEntity clickedGroup = groups.get(adapterPosition);
                currentSelectedGroupId = clickedGroup.getId();
                Log.d(TAG, "Groupe sélectionné (clic): " + clickedGroup.getOriginalName() + " (ID: " + clickedGroup.getId() + ")");
                if (groupInteractionListener != null) {
                    groupInteractionListener.onGroupSelected(clickedGroup);
                }
                // Rebinds this row so it draws as selected from currentSelectedGroupId.
                notifyItemChanged(adapterPosition);
            }
        });

        // Focus drives the highlight directly; losing focus clears it on this view but leaves
        // currentSelectedGroupId unchanged.
        holder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
            v.setSelected(hasFocus);
            if (hasFocus) {
                // Uses the id captured at bind time, unlike the click and focus-loading paths,
                // which read the current position.
                currentSelectedGroupId = groupId;
            }

            // Only with focusSelectionEnabled does moving focus load a group; otherwise loading
            // waits for a click.
            if (hasFocus && focusSelectionEnabled) {
                int adapterPosition = holder.getBindingAdapterPosition();
                if (adapterPosition != RecyclerView.NO_POSITION && adapterPosition < groups.size()) {
                    GroupEntity focusedGroup = groups.get(adapterPosition);
                    Log.d(TAG, "Groupe focus (auto-charge): " + focusedGroup.getOriginalName() + " (ID: " + focusedGroup.getId() + ")");
                    if (groupInteractionListener != null) {
                        groupInteractionListener.onGroupFocused(focusedGroup);
                    }
                }
            }
        });

        holder.itemView.setOnKeyListener((v, keyCode, event) -> {
            // Only key presses are handled; returning false for ACTION_UP lets the framework deal
            // with the release.
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                return false;
            }

            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // The integrated menu and the drawer move focus through different
                    // FilmsActivity methods, and their return value decides whether the key is
                    // consumed.
                    if (isIntegratedMode) {
                        return activity.handleIntegratedKey(keyCode);
                    } else {
                        return activity.moveFocusVertical(keyCode);
                    }

                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (groupInteractionListener != null) {
                        groupInteractionListener.onLeftKeyPress();
                    }
                    // Left is consumed even when there is no listener, so the default left focus
                    // search never runs from a row.
                    return true;

                default:
                    // Other keys return false and get default handling, such as a click from the
                    // center key.
                    return false;
            }
        });
    }

    /**
     * Rebinds every row so each one reads its count again from MediaGroupCountCache; nothing is
     * sent when the list is empty.
     */
    public void updateCounts() {
        if (getItemCount() > 0) {
            notifyItemRangeChanged(0, getItemCount());
        }
        Log.d(TAG, "Notification de mise à jour des compteurs envoyée.");
    }

    /**
     * As in the no-argument form, rows take their counts from MediaGroupCountCache when they are
     * rebound.
     */
    public void updateCounts(Map<Long, Integer> filmCounts, Map<Long, Integer> serieCounts) {
        Log.d(TAG, "updateCounts appelé - Films: " + (filmCounts != null ? filmCounts.size() : 0) +
                ", Séries: " + (serieCounts != null ? serieCounts.size() : 0));

        if (getItemCount() > 0) {
            notifyItemRangeChanged(0, getItemCount());
        }
        Log.d(TAG, "Compteurs du menu intégré rafraîchis - Films: " + (filmCounts != null ? filmCounts.size() : 0) +
                ", Séries: " + (serieCounts != null ? serieCounts.size() : 0));
    }

    /**
     * Boxed lookup used by setSelectedGroupId. It returns null for a null id, a null list or an id
     * that is not found, so callers can skip the notify.
     */
    private Integer findPositionById(Long groupId) {
        if (groupId == null || groups == null) return null;
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).getId() == groupId) {
                return i;
            }
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return groups != null ? groups.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // Out-of-range positions give NO_ID instead of throwing.
        if (position >= 0 && position < groups.size()) {
            return groups.get(position).getId();
        }
        return RecyclerView.NO_ID;
    }

    @Override
    public int getItemViewType(int position) {
        if (position >= 0 && position < groups.size()) {
            // Each row's view type is its group id folded into int range (for example, id 42 gives
            // type 42), so a holder is reused only for a row of the same type. onCreateViewHolder
            // ignores the type and always inflates the same layout.
            return (int) (groups.get(position).getId() % Integer.MAX_VALUE);
        }
        return 0;
    }

    public Long getCurrentSelectedGroupId() {
        return currentSelectedGroupId;
    }

    public void setSelectedGroupId(Long groupId) {
        // True only on a real change: null to an id, an id to null, or one id to another; setting
        // the same value does nothing.
        if ((groupId == null && currentSelectedGroupId != null) || (groupId != null && !groupId.equals(currentSelectedGroupId))) {
            // Both positions are looked up before the field changes so the old row can still be
            // found and cleared. For example, moving from id 12 at position 3 to id 40 at position
            // 7 rebinds rows 3 and 7.
            Integer oldSelectedPos = findPositionById(currentSelectedGroupId);
            Integer newSelectedPos = findPositionById(groupId);

            currentSelectedGroupId = groupId;

            if (oldSelectedPos != null) {
                notifyItemChanged(oldSelectedPos);
            }
            if (newSelectedPos != null) {
                notifyItemChanged(newSelectedPos);
            }
            Log.d(TAG, "Groupe sélectionné mis à jour programmatiquement: " + groupId);
        }
    }

    /**
     * Unlike setSelectedGroupId, this only selects an id found in the current list; an unknown id
     * is logged and the selection is kept.
     */
    public void setSelectedGroupById(long groupId) {
        int pos = getPositionForGroupId(groupId);
        if (pos != RecyclerView.NO_POSITION) {
            setSelectedGroupId(groupId);
        } else {
            Log.w(TAG, "setSelectedGroupById: Groupe avec ID " + groupId + " non trouvé dans la liste actuelle.");
        }
    }

    public void updateGroups(List<GroupEntity> newGroups) {
        // Keeps the caller's list itself, so later changes to it show here after the next notify.
        this.groups = newGroups;

        // A selection whose group is absent from the new list is cleared; a null list keeps it.
        if (currentSelectedGroupId != null && this.groups != null && this.groups.stream().noneMatch(g -> g.getId() == currentSelectedGroupId)) {
            Log.d(TAG, "Le groupe sélectionné (" + currentSelectedGroupId + ") n'est plus dans la liste. Déselection.");
            currentSelectedGroupId = null;
        }

        // A full refresh, since the old and new lists are not compared.
        notifyDataSetChanged();
        Log.d(TAG, "Groupes mis à jour : " + (this.groups != null ? this.groups.size() : 0) + " groupes.");
    }

    public List<GroupEntity> getGroupsList() {
        return groups;
    }

    public GroupEntity getGroupAtPosition(int position) {
        if (groups != null && position >= 0 && position < groups.size()) {
            return groups.get(position);
        }
        return null;
    }

    public int getTotalGroupsCount() {
        return groups != null ? groups.size() : 0;
    }

    /**
     * Linear search by id, returning NO_POSITION for a null list or an unknown id.
     */
    public int getPositionForGroupId(long groupId) {
        if (groups == null) return RecyclerView.NO_POSITION;
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).getId() == groupId) {
                return i;
            }
        }
        return RecyclerView.NO_POSITION;
    }

    /**
     * Id of the list's first group, whatever is scrolled into view; null for a null or empty list.
     */
    public Long getFirstVisibleGroupId() {
        if (groups != null && !groups.isEmpty()) {
            return groups.get(0).getId();
        }
        return null;
    }

    /**
     * Holds the name and count views, looked up once when the row is inflated.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView groupName;
        final TextView groupCount;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            groupName = itemView.findViewById(R.id.tvGroupName);
            groupCount = itemView.findViewById(R.id.tvGroupCount);
        }
    }
}
