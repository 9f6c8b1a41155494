/*
 * Shows group names in a drawer and reports clicks on them, while remembering which row last had
 * focus across restarts through SharedPreferences. The constructor reads the stored position, and
 * every focus gain writes the new one. Binding the row at that position posts a focus request, so
 * the drawer reopens on the same row.
 */
package com.albevo.wave_iptv;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class DrawerGroupAdapter extends RecyclerView.Adapter<DrawerGroupAdapter.ViewHolder> {

    private final LayoutInflater inflater;
    private final List<String> groupList;
    private final OnGroupClickListener onGroupClickListener;
    /**
     * Index of the row that last gained focus. It is stored as a position, so it points at a
     * different group if the list order changes.
     */
    private int lastSelectedPosition = 0;
    private static final String PREFS_NAME = "DrawerGroupPrefs";
    private static final String LAST_SELECTED_POSITION = "lastSelectedPosition";

    private final Context context; 

    public interface OnGroupClickListener {
        void onGroupClick(String group);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView groupName, groupCount;
        public ViewHolder(View itemView) {
            super(itemView);
            groupName = itemView.findViewById(R.id.tvGroupName);
            groupCount = itemView.findViewById(R.id.tvGroupCount);
        }
    }

    public DrawerGroupAdapter(Context context, List<String> groupList, OnGroupClickListener onGroupClickListener) {
        this.inflater = LayoutInflater.from(context);
        this.groupList = groupList;
        this.context = context; 
        this.onGroupClickListener = onGroupClickListener;
        // Defaults to 0, the first group, when nothing has been saved yet.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        lastSelectedPosition = prefs.getInt(LAST_SELECTED_POSITION, 0);
    }

    private void saveLastSelectedPosition() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(LAST_SELECTED_POSITION, lastSelectedPosition);
        // apply writes in the background, so frequent focus moves do not block the UI thread.
        editor.apply();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.drawer_group_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String groupName = groupList.get(position);
        holder.groupName.setText(groupName);

        holder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
            // The selected state mirrors focus, so the row's styling marks the focused group.
            v.setSelected(hasFocus);
            if (hasFocus) {
                int newPosition = holder.getAdapterPosition();
                if (newPosition != RecyclerView.NO_POSITION) {
                    lastSelectedPosition = newPosition;
                    saveLastSelectedPosition();
                }
            }
        });

        holder.itemView.setOnClickListener(v -> {
            int clickedPosition = holder.getAdapterPosition();
            // The listener is optional; a null listener or a row being removed makes the click do
            // nothing.
            if (clickedPosition != RecyclerView.NO_POSITION && onGroupClickListener != null) {
                onGroupClickListener.onGroupClick(groupList.get(clickedPosition));
            }
        });

        if (position == lastSelectedPosition) {
            // Focus is requested after layout through post, and only if the holder still sits at
            // the remembered position, because the holder may have been rebound by then.
            holder.itemView.post(() -> {
                if (holder.getAdapterPosition() == lastSelectedPosition) {
                    holder.itemView.requestFocus();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return groupList.size();
    }
}
