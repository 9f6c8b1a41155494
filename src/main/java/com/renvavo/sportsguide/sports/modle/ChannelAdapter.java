/*
 * Shows channel rows made of a logo and a name. The filter keeps only channels whose lowercased
 * name equals the trimmed, lowercased constraint, so it does not do substring matching. An
 * unfiltered copy is what the filter reads, and publishResults swaps the matches into the adapter.
 * updateChannel replaces the shown items and both copies at once.
 */
package com.renvavo.sportsguide.sports.modle;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvavo.sportsguide.sports.activity.RTXSport;
import com.renvavo.sportsguide.sports.utilis.ImageLoader;
import com.renvavo.sportsguide.sports.utilis.Utilits;

import java.util.ArrayList;
import java.util.List;

public class ChannelAdapter extends ArrayAdapter<ChannelPortal> {

    private int selectedPosition = -1;
    private List<ChannelPortal> originalChannel;
    private List<ChannelPortal> filteredChannel;

    /**
     * Copies are kept apart from the list given to ArrayAdapter, because clear() in publishResults
     * empties the adapter's own list.
     */
    public ChannelAdapter(Context context, List<ChannelPortal> channel) {
        super(context, 0, channel);
        this.originalChannel = new ArrayList<>(channel);
        this.filteredChannel = new ArrayList<>(channel);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // This local list has the same name as the field. publishResults is a separate
                // method, so there the name refers to the field.
                List<ChannelPortal> filteredChannel = new ArrayList<>();

                // A whitespace-only constraint is not caught here. It trims to "", so it matches
                // only channels whose name is empty.
                if (constraint == null || constraint.length() == 0) {
                    filteredChannel.addAll(originalChannel);
                } else {
                    String filterPattern = constraint.toString().toLowerCase().trim();
                    for (ChannelPortal item : originalChannel) {
                        // Matching is whole-name equality, so "news" matches "News" but not "News
                        // 24".
                        if (item.getMstrChannel() != null && item.getMstrChannel().toLowerCase().equals(filterPattern)) {
                            filteredChannel.add(item);
                        }
                    }
                }

                results.values = filteredChannel;
                results.count = filteredChannel.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                filteredChannel.clear();
                filteredChannel.addAll((List<ChannelPortal>) results.values);
                clear();
                addAll(filteredChannel);
                notifyDataSetChanged();
            }
        };
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChannelPortal portal = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(Utilits.getIDS("rtx_list_channel_portal",getContext(),Utilits.type_layout), parent, false);
        }



        LinearLayout pageportal = convertView.findViewById(Utilits.getIDS("portal_container",getContext(),Utilits.type_ids));
        ImageView channelImage = convertView.findViewById(Utilits.getIDS("Channel_icon",getContext(),Utilits.type_ids));
        TextView channelText = convertView.findViewById(Utilits.getIDS("ChannelText",getContext(),Utilits.type_ids));

        if (portal != null) {


            channelText.setText(portal.getMstrChannel());
            channelImage.setTag(portal.getMstrLogo());
            // The tag records which logo URL was requested before the asynchronous load into this
            // ImageView starts.
            new ImageLoader(RTXSport.RTXContext, channelImage).execute(portal.getMstrLogo());
        } else {
            // A null item shows the bundled fallback drawable and placeholder text.
            channelImage.setImageResource(Utilits.getIDS("ic_dns_services",getContext(),Utilits.type_drawable));

            channelText.setText("Unknown");
        }

        return convertView;
    }

    public void setSelectedPosition(int pos) {
        selectedPosition = pos;
        notifyDataSetChanged();
    }

    /**
     * Resets the shown items and both copies together, so a filter that was active is dropped. A
     * null list leaves the adapter empty.
     */
    public void updateChannel(List<ChannelPortal> newLeagues) {
        clear();
        if (newLeagues != null) {
            addAll(newLeagues);
            originalChannel = new ArrayList<>(newLeagues);
            filteredChannel = new ArrayList<>(newLeagues);
        } else {
            originalChannel = new ArrayList<>();
            filteredChannel = new ArrayList<>();
        }
        Log.d("LeaguesAdapter", "Updated leagues, size: " + getCount()); // Debug log
        notifyDataSetChanged();
    }
}
