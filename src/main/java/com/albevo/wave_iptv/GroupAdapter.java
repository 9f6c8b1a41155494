/*
 * Binds a list of groups to drawer rows that show each name and, for VOD or SERIE content, a count
 * from MediaGroupCountCache once that cache reports itself initialized. Clicks pass the group id
 * and displayed name to OnItemClickListener, focus toggles the row's selected state, and up and
 * down presses go to FilmsActivity when that is the context. setGroups copies the new list and
 * refreshes all rows, while updateCounts rebinds every row, on the UI thread when the context is
 * an Activity.
 */
package com.albevo.wave_iptv;

import android.app.Activity;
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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.ViewHolder> {

    private List<GroupEntity> groupList;
    private Context context;
    private OnItemClickListener listener;
    private String contentType;

    public interface OnItemClickListener {
        void onItemClick(long groupId,String groupName);
    }

    public GroupAdapter(Context context, List<GroupEntity> groupList, OnItemClickListener listener, String contentType) {
        this.context = context;
        this.groupList = groupList;
        this.listener = listener;
        this.contentType = contentType;

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_group_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        GroupEntity group = groupList.get(position);

        // Gestion du nom du groupe
        String updatedGroupName = group.getCustomName()!=null? group.getCustomName():group.getOriginalName();
        // Falls back from the custom name to the original name, then to a string resource when
        // both are null.
        holder.textView.setText(updatedGroupName != null ? updatedGroupName : context.getString(R.string.text_groupe_inconnu));
        long groupId= group.getId();

        // --- COUNT LOGIC BASED ON CONTENT TYPE ---
        boolean countsAreInitialized = false;
        // Used only when the cache is initialized; otherwise the count text is left empty rather
        // than showing 0.
        int actualCount = 0; // Default to 0

        // contentType is compared with its exact case; any other value, LIVE included, leaves the
        // count empty.
        if ("VOD".equals(contentType)) {
            countsAreInitialized = MediaGroupCountCache.isFilmInitialized();
            if (countsAreInitialized) {
                actualCount = MediaGroupCountCache.getFilmCount(groupId);
            }
        } else if ("SERIE".equals(contentType)) {
            countsAreInitialized = MediaGroupCountCache.isSerieInitialized();
            if (countsAreInitialized) {
                actualCount = MediaGroupCountCache.getSerieCount(groupId);
            }
        }

        else if ("LIVE".equals(contentType)) {
            // Pas de compteur pour les chaînes en direct
        }

        // Set the count text or clear it if not initialized
        holder.countTextView.setText(countsAreInitialized ? String.valueOf(actualCount) : "");
        // --- END COUNT LOGIC ---

        holder.itemView.setOnClickListener(v -> {

            // The name passed on is the one computed at bind time, as shown on the row.
            long uniqueId=group.getId();
            onItemClick(uniqueId,updatedGroupName);
        });

        // Ajout du focus
        holder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
            onFocus(v,hasFocus);
                });

        holder.itemView.setOnKeyListener((v, keyCode, event) -> {
            // Seulement gérer l'action DOWN.
            if (event.getAction() != KeyEvent.ACTION_DOWN) return false;
            // handleKeys checks ACTION_DOWN again and acts only when the context is a
            // FilmsActivity.
            return handleKeys(v, keyCode, event);
        });
    }

    @Override
    public int getItemCount() {
        return groupList.size();
    }

    private void onItemClick(long groupId,String groupName){
        if (listener != null) {
            listener.onItemClick(groupId,groupName);
        }
    }
    private void onFocus(View view, boolean hasFocus) {
        if (hasFocus) {
            view.setSelected(true);
        } else {
            view.setSelected(false);
        }
    }

    private boolean handleKeys(View view,int keyCode,KeyEvent event){

        if (context instanceof FilmsActivity && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                // The activity's result decides whether the press is consumed; any other key
                // returns false and gets default handling.
                return ((FilmsActivity) context).moveFocusVertical(keyCode);
            }
        }

        return false;
    }


    public void setGroups(List<GroupEntity> newGroups) {
        // Copies the given list, so later changes by the caller do not reach the adapter; a null
        // list throws here.
        this.groupList = new ArrayList<>(newGroups);
        notifyDataSetChanged();
    }

    /**
     * Does not refresh the rows; counts for the new type appear only as rows are rebound, for
     * example after updateCounts.
     */
    public void setContentType(String newContentType) {
        this.contentType = newContentType;
    }

    /**
     * Rebinds all rows so counts are read again from MediaGroupCountCache. runOnUiThread is used
     * because RecyclerView notify calls belong on the main thread, and it runs at once when
     * already there.
     */
    public void updateCounts(ConcurrentHashMap<Long, Integer> updatedFilmGroupCounts, ConcurrentHashMap<Long, Integer> updatedSerieGroupCounts) {
        Log.d("GroupAdapter", "getString(R.string.log_updatecounts_appelée_notification_par_item)");

        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(() -> {
                if (getItemCount() > 0) {
                    notifyItemRangeChanged(0, getItemCount());
                }
            });
        } else {
            if (getItemCount() > 0) {
                notifyItemRangeChanged(0, getItemCount());
            }
        }
    }



    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        TextView countTextView; // Référence vers le TextView du compte

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.tvGroupName);
            countTextView = itemView.findViewById(R.id.tvGroupCount); // Récupérer depuis le layout
        }
    }
}
