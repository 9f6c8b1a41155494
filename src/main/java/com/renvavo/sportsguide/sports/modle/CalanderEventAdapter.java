/*
 * Renders event rows showing the event name, local date and time, and team or league badges, with
 * the badges loaded asynchronously through ImageLoader. The filter searches an unfiltered copy of
 * the events by case-insensitive substring and then swaps the matches into the adapter.
 * updateEvent replaces the shown items and both copies at once. When the stored "display_sport"
 * setting is "All Sports", each event name is followed by its sport in small red text, so rows
 * from different sports can be told apart.
 */
package com.renvavo.sportsguide.sports.modle;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvavo.sportsguide.sports.activity.RTXSport;
import com.renvavo.sportsguide.sports.utilis.ImageLoader;
import com.renvavo.sportsguide.sports.utilis.Utilits;

import java.util.ArrayList;
import java.util.List;

public class CalanderEventAdapter extends ArrayAdapter<CanalderEventportal> {

    private int selectedPosition = -1;
    private List<CanalderEventportal> originalEvent;
    private List<CanalderEventportal> filteredEvent;

    /**
     * Copies are kept apart from the list given to ArrayAdapter, because the clear() in
     * publishResults empties the adapter's own list.
     */
    public CalanderEventAdapter(Context context, List<CanalderEventportal> events) {
        super(context, 0, events);
        this.originalEvent = new ArrayList<>(events);
        this.filteredEvent = new ArrayList<>(events);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                List<CanalderEventportal> filterevent = new ArrayList<>();

                // Handle null or empty constraint
                String filterPattern = constraint != null ? constraint.toString().toLowerCase().trim() : "";
                // A null, empty or whitespace-only constraint returns every event. A
                // whitespace-only one reaches the second branch because its trimmed pattern is "".
                if (constraint == null || constraint.length() == 0) {
                    // No filter applied, return all items
                    filterevent.addAll(originalEvent);
                } else {
                    if (filterPattern.isEmpty()) {
                        // Whitespace-only pattern, include all items
                        filterevent.addAll(originalEvent);
                    } else {
                        // Filter by strEvent
                        for (CanalderEventportal item : originalEvent) {
                            String strEvent = item.getStrEvent() != null ? item.getStrEvent().toLowerCase() : "";
                            String strLeague = item.getStrEvent() != null ? item.getStrEvent().toLowerCase() : "";
                            if (strEvent.contains(filterPattern) || strLeague.contains(filterPattern)) {
                                filterevent.add(item);
                            }
                        }
                    }
                }

                results.values = filterevent;
                results.count = filterevent.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replaces the adapter's contents with the matches, so positions passed to getView
                // refer to the filtered list.
                filteredEvent.clear();
                filteredEvent.addAll((List<CanalderEventportal>) results.values);
                clear();
                addAll(filteredEvent);
                notifyDataSetChanged();
            }
        };
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CanalderEventportal portal = getItem(position);
        if (convertView == null) {
            // The row layout is looked up by resource name and inflated only when no recycled view
            // is passed in.
            convertView = LayoutInflater.from(getContext()).inflate(Utilits.getIDS("rtx_sprts_event_list_calander",getContext(),Utilits.type_layout), parent, false);
        }


        RelativeLayout pageportal1 = convertView.findViewById(Utilits.getIDS("portal_container",getContext(),Utilits.type_ids));
        TextView eventName = convertView.findViewById(Utilits.getIDS("event_name",getContext(),Utilits.type_ids));
        TextView eventDate = convertView.findViewById(Utilits.getIDS("event_date",getContext(),Utilits.type_ids));
        TextView eventTime = convertView.findViewById(Utilits.getIDS("event_time",getContext(),Utilits.type_ids));
        ImageView eventHomeIcon = convertView.findViewById(Utilits.getIDS("icon_home",getContext(),Utilits.type_ids));
        ImageView eventSportIcon = convertView.findViewById(Utilits.getIDS("icon_home_sport",getContext(),Utilits.type_ids));
        ImageView eventAwayIcom = convertView.findViewById(Utilits.getIDS("icon_AwayTeam",getContext(),Utilits.type_ids));
        // This setting is read on every getView call, so a change shows up at the next redraw
        // without rebuilding the adapter.
        String displaySport  = Utilits.getData(RTXSport.RTXActivity,"display_sport");
        if (portal != null) {
            if(displaySport.equals("All Sports")){
                // Html.fromHtml turns the small and font tags into styled text inside the
                // TextView.
                eventName.setText(Html.fromHtml(portal.getStrEvent()+"<small><font color='#FF0000'> ⚽ "+portal.getStrSport()+" </font></small>"));
            }else {
                eventName.setText(portal.getStrEvent());
            }


            // The stored timestamp is converted from UTC to the device's local date and time.
            String[] dateTime = Utilits.convertUTCToLocalDateAndTime(portal.getStrTimestamp());

// dateTime[0] = local date
// dateTime[1] = local time
            String localDate = dateTime[0];
            String localTime = dateTime[1];
            eventDate.setText(localDate);
            eventTime.setText(localTime);


            String image_Team_Home  = portal.getStrHomeTeamBadge();
            String image_Team_away = portal.getStrAwayTeamBadge();
            Log.d("checkbanner", "getView: "+image_Team_Home);


            // A missing home badge arrives as the literal text "null" rather than a Java null. In
            // that case the league badge is shown in the home slot instead of the two team badges.
            if (! image_Team_Home.equals("null")) {

                eventHomeIcon.setTag(image_Team_Home);
                new ImageLoader(RTXSport.RTXContext, eventHomeIcon).execute(image_Team_Home);
                eventAwayIcom.setTag(image_Team_away);
                new ImageLoader(RTXSport.RTXContext, eventAwayIcom).execute(image_Team_away);

            }else {
                eventHomeIcon.setTag(portal.getStrLeagueBadge());
                new ImageLoader(RTXSport.RTXContext, eventHomeIcon).execute(portal.getStrLeagueBadge());
                // Clearing the tag and drawable stops a recycled row from still showing the
                // previous event's away badge.
                eventAwayIcom.setTag(null);
                eventAwayIcom.setImageDrawable(null);

            }



        } else {
            // A null item shows placeholder text in all three fields.
            eventName.setText("Unknown");
            eventDate.setText("Unknown");
            eventTime.setText("Unknown");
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
    public void updateEvent(List<CanalderEventportal> newEvent) {
        clear();
        if (newEvent != null) {
            addAll(newEvent);
            originalEvent = new ArrayList<>(newEvent);
            filteredEvent = new ArrayList<>(newEvent);
        } else {
            originalEvent = new ArrayList<>();
            filteredEvent = new ArrayList<>();
        }
        // Logs the count after the new items were added, which is the number of rows the list will
        // show.
        Log.d("EventuesAdapter", "Updated Eventues, size: " + getCount()); // Debug log
        notifyDataSetChanged();
    }
}
