/*
 * Shows sports events as list rows and narrows them by a text query. The constructor copies the
 * given events into originalEvent, and every filter pass searches that copy, so a narrow query
 * never loses items that a wider query later needs. The filter's result replaces the adapter's
 * displayed items, and updateEvent swaps in a whole new set. getView binds each row's name,
 * converted local date and time, and badge images.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvavo.sportsguide.sports.activity.RTXSport;
import com.renvavo.sportsguide.sports.utilis.ImageLoader;
import com.renvavo.sportsguide.sports.utilis.Utilits;

import java.util.ArrayList;
import java.util.List;

public class EventAdapter extends ArrayAdapter<EventPortal> {

    /**
     * Index of the chosen row; -1 means none has been chosen yet. setSelectedPosition changes it
     * and redraws the list.
     */
    private int selectedPosition = -1;

    /**
     * Full event set that each filter pass searches; only the constructor and updateEvent replace
     * it.
     */
    private List<EventPortal> originalEvent;
    /**
     * Latest filter result, which publishResults copies into the adapter's displayed items.
     */
    private List<EventPortal> filteredEvent;

    public EventAdapter(Context context, List<EventPortal> events) {
        super(context, 0, events);
        this.originalEvent = new ArrayList<>(events);
        this.filteredEvent = new ArrayList<>(events);
    }


    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Keeps events whose name or date text contains the lowercased, trimmed query. For
                // example, the query "  Cup " becomes "cup" and keeps an event named "World Cup
                // Final". A null field counts as an empty string, so it matches no non-empty
                // query.
                FilterResults results = new FilterResults();
                List<EventPortal> suggestions = new ArrayList<>();

                String filterPattern = "";
                if (constraint != null) {
                    filterPattern = constraint.toString().toLowerCase().trim();
                }

                // A null or zero-length query returns the full set.
                if (constraint == null || constraint.length() == 0) {
                    suggestions.addAll(originalEvent);
                } else {
                    // A query of only spaces has a length above zero but trims to empty, so it
                    // also returns every event.
                    if (filterPattern.isEmpty()) {
                        suggestions.addAll(originalEvent);
                    } else {
                        for (EventPortal item : originalEvent) {
                            String raceName = (item.getMstrEvent() != null)
                                    ? item.getMstrEvent().toLowerCase()
                                    : "";
                            String raceCenter = (item.getMdateEvent() != null)
                                    ? item.getMdateEvent().toLowerCase()
                                    : "";
                            if (raceName.contains(filterPattern) ||
                                    raceCenter.contains(filterPattern)) {
                                suggestions.add(item);
                            }
                        }
                    }
                }
                results.values = suggestions;
                results.count = suggestions.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The adapter's displayed items are cleared and refilled from filteredEvent, while
                // originalEvent is left untouched so the next query still searches everything.
                filteredEvent.clear();
                filteredEvent.addAll((List<EventPortal>) results.values);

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
        // getItem reads from the displayed, possibly filtered, items, so position follows the
        // current filtered order.
        EventPortal eventue = getItem(position);

        // Rows are recycled: a row is inflated only when no old one is passed in. Otherwise the
        // bindings below overwrite what an earlier event set on the reused row.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(Utilits.getIDS("rtx_sprts_event_list", getContext(), Utilits.type_layout), parent, false);
        }

        RelativeLayout portal_container = convertView.findViewById(Utilits.getIDS("portal_container", getContext(), Utilits.type_ids));
        TextView eventName = convertView.findViewById(Utilits.getIDS("event_name", getContext(), Utilits.type_ids));
        TextView date = convertView.findViewById(Utilits.getIDS("event_date", getContext(), Utilits.type_ids));
        TextView timeZ = convertView.findViewById(Utilits.getIDS("event_time", getContext(), Utilits.type_ids));
        ImageView Team1icon = convertView.findViewById(Utilits.getIDS("icon_home", getContext(), Utilits.type_ids));
        ImageView Team2icon = convertView.findViewById(Utilits.getIDS("icon_AwayTeam", getContext(), Utilits.type_ids));

        if (eventue != null) {
            eventName.setText(eventue.getMstrEvent());
            String timestamp = eventue.getMstrTimestamp();
            Log.d("getUTX", "getView: " + timestamp);
            // The converter's result is read as a two-element array: index 0 is the date text and
            // index 1 the local time text.
            String[] timeZone = Utilits.convertUTCToLocalDateAndTime(timestamp);
            String dateEvent = timeZone[0];
            String localTime = timeZone[1];
            date.setText(dateEvent);
            timeZ.setText(localTime);
            String team1badge = eventue.getMHomeTeamBadge();
            String team2badge = eventue.getmAwaylogo();
            Log.d("checkbanner", "getView: " + team1badge);
            // A badge counts as missing when it holds the literal text "null", a string and not a
            // null reference.
            if (!team1badge.equals("null")) {
                // Each icon is tagged with the address it was last asked to show before its image
                // load starts.
                Team1icon.setTag(team1badge);
                new ImageLoader(RTXSport.RTXContext, Team1icon).execute(team1badge);
                Team2icon.setTag(team2badge);
                new ImageLoader(RTXSport.RTXContext, Team2icon).execute(team2badge);
            } else {
                // no home team badge: show the league badge instead
                Team1icon.setTag(eventue.getmLeagueBadge());
                new ImageLoader(RTXSport.RTXContext, Team1icon).execute(eventue.getmLeagueBadge());
                // Clearing the away icon's tag and image keeps a reused row from still showing a
                // previous event's away badge.
                Team2icon.setTag(null);
                Team2icon.setImageDrawable(null);
            }
        } else {
            // With no item at this position only the three texts are set; the icons keep whatever
            // they showed before.
            eventName.setText("Unknown");
            date.setText("Unknown");
            timeZ.setText("Unknown");
        }
        return convertView;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Replaces the displayed events and both working lists with copies of newEvents; a null list
     * empties everything. Any active query is not reapplied, so the whole new set shows until the
     * filter runs again.
     */
    public void updateEvent(List<EventPortal> newEvents) {
        this.clear();
        if (newEvents != null) {
            this.addAll(newEvents);
            this.originalEvent = new ArrayList<>(newEvents);
            this.filteredEvent = new ArrayList<>(newEvents);
        } else {
            this.originalEvent = new ArrayList<>();
            this.filteredEvent = new ArrayList<>();
        }
        Log.d("EventuesAdapter", "Updated Eventues, size: " + getCount());
        notifyDataSetChanged();
    }
}
