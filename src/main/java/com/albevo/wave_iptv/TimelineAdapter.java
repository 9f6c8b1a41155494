/*
 * Supplies time-label strings to a RecyclerView, one view per string, inflated from item_timeline.
 * Each slot is forced to the same pixel width, computed once from 200 dp and the screen density,
 * so the slots line up at equal spacing.
 */
package com.albevo.wave_iptv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class TimelineAdapter extends RecyclerView.Adapter<TimelineAdapter.TimelineViewHolder> {

    private List<String> timelineData;
    /**
     * The slot width in pixels, fixed when the adapter is constructed.
     */
    private final int slotWidth;

    public TimelineAdapter(List<String> timelineData, Context context) {
        this.timelineData = timelineData;

        float density = context.getResources().getDisplayMetrics().density;

        // Slot width in DP
        float slotWidthDp = 200f;
        // For example, a density of 2.0 gives 400 px.
        this.slotWidth = (int) (slotWidthDp * density);
    }

    @Override
    public TimelineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_timeline, parent, false);
        return new TimelineViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TimelineViewHolder holder, int position) {
        String time = timelineData.get(position);
        holder.timeTextView.setText(time);

        // Force the slot to the exact width
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        lp.width = slotWidth;
        holder.itemView.setLayoutParams(lp);
    }

    @Override
    public int getItemCount() {
        return timelineData.size();
    }

    public void updateData(List<String> newData) {
        // The list reference is replaced, not copied, and the whole list is redrawn because no
        // finer change notification is sent.
        this.timelineData = newData;
        notifyDataSetChanged();
    }

    public static class TimelineViewHolder extends RecyclerView.ViewHolder {
        TextView timeTextView;

        public TimelineViewHolder(View itemView) {
            super(itemView);
            // The lookup is done once here, so binding does not repeat it for each row.
            timeTextView = itemView.findViewById(R.id.timeTextView);
        }
    }
}
