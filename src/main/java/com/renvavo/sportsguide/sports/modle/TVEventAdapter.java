/*
 * Shows TV events as list rows with the event and sport name, the local and UTC date and time, and
 * a home logo. A copy of every event is kept so a search can filter the shown items by event name
 * and later restore them. updateEvent swaps in a new list of events. selectedPosition is stored
 * and returned, and setting it refreshes the list.
 */
package com.renvavo.sportsguide.sports.modle;

import android.annotation.SuppressLint;
import android.content.Context;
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

public class TVEventAdapter extends ArrayAdapter<TVEventPortal> {
    public static String type_drawable = "drawable";
    public static String type_layout = "layout";
    public static String type_ids = "id";
    /**
     * originalEvent is the full copy that searches run against; the shown items are what
     * ArrayAdapter holds.
     */
    private List<TVEventPortal> originalEvent;
    private List<TVEventPortal> filteredEvent;
    private int selectedPosition = -1;
    public TVEventAdapter(Context context, List<TVEventPortal> eventlist) {
        super(context, 0, eventlist);
        this.originalEvent = new ArrayList<>(eventlist);
        this.filteredEvent = new ArrayList<>(eventlist);
    }

    /**
     * Returns the resource id for a name and type in the app's package, for example ("event_name",
     * con, "id"), and returns 0 when no such resource exists.
     */
    public static int getIDS(String name, Context con, String type) {
        return con.getResources().getIdentifier(name, type, con.getPackageName());
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                List<TVEventPortal> filteredData = new ArrayList<>();

                if (constraint == null || constraint.length() == 0) {
                    // No search → show all data
                    filteredData.addAll(originalEvent);
                } else {
                    // The search is lowercased and trimmed, and the event name is lowercased.
                    String filterPattern = constraint.toString().toLowerCase().trim();

                    // Keep events whose name contains the search; events without a name are skipped
                    for (TVEventPortal eventportal : originalEvent) {
                        // Substring match: "final" keeps "Cup Final".
                        if (eventportal.getkstrEvent() != null
                                && eventportal.getkstrEvent().toLowerCase().contains(filterPattern)) {
                            // A search of only spaces trims to "", which every name contains. So
                            // it keeps all events that have a name and drops the ones with none.
                            filteredData.add(eventportal);
                        }
                    }
                }

                results.values = filteredData;
                results.count = filteredData.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread and replaces the shown items with the matches, leaving
                // originalEvent unchanged.
                filteredEvent.clear();
                filteredEvent.addAll((List<TVEventPortal>) results.values);
                clear();
                addAll(filteredEvent);
                notifyDataSetChanged();
            }
        };
    }
    public int getSelectedPosition() {
        return selectedPosition;
    }
    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The position indexes the shown, possibly filtered, items.
        final TVEventPortal currenteventportal = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(
                    Utilits.getIDS("rtx_sprts_event_list", getContext(), Utilits.type_layout), parent, false);
        }

        RelativeLayout container = convertView.findViewById(Utilits.getIDS("portal_container", getContext(), Utilits.type_ids));
        TextView eventName = convertView.findViewById(Utilits.getIDS("event_name", getContext(), Utilits.type_ids));
        TextView event_date = convertView.findViewById(Utilits.getIDS("event_date", getContext(), Utilits.type_ids));
        TextView event_time = convertView.findViewById(Utilits.getIDS("event_time", getContext(), Utilits.type_ids));
        ImageView icon_home = convertView.findViewById(Utilits.getIDS("icon_home", getContext(), Utilits.type_ids));
        ImageView icon_AwayTeam = convertView.findViewById(Utilits.getIDS("icon_AwayTeam", getContext(), Utilits.type_ids));

        ImageLoader loadImage=null;
        if (currenteventportal != null) {
            // Example: event "Cup Final" in sport "Soccer" shows as "Cup Final (Soccer )".
            eventName.setText(currenteventportal.getkstrEvent() + " (" + currenteventportal.getkstrSport()+" )");
            // The result is used as [local date, local time], so it must have at least two
            // entries.
            String[] EventDateTime=Utilits.converttime(currenteventportal.getkstrTimeStamp());
            String EventLocalDate=EventDateTime[0];
            String EventLocaltime=EventDateTime[1];
            // The UTC date and time come straight from the event, while the local values come from
            // the converted timestamp.
            event_date.setText("📅 Local Date: "+EventLocalDate +" 🗓️ UTC Date: "+currenteventportal.getkdateEvent());
            event_time.setText("⌚ Local Time: "+EventLocaltime +"⌛ UTC Time "+currenteventportal.getkstrTime());
            // The tag records which logo the reused view now belongs to before the load starts.
            icon_home.setTag(currenteventportal.getkstrLogo());
            loadImage = new ImageLoader(RTXSport.RTXContext, icon_home);
            loadImage.execute(currenteventportal.getkstrLogo());
        } else {
            // A null item shows "Unknown" in all three text fields.
            eventName.setText("Unknown");
            event_date.setText("Unknown");
            event_time.setText("Unknown");
        }

        return convertView;
    }
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }
    /**
     * Replaces the shown items and both copies, which also drops any active search. A null list
     * leaves the adapter empty.
     */
    public void updateEvent(List<TVEventPortal> newEvent) {
        clear();
        if (newEvent != null) {
            addAll(newEvent);
            originalEvent = new ArrayList<>(newEvent);
            filteredEvent = new ArrayList<>(newEvent);
        } else {
            originalEvent = new ArrayList<>();
            filteredEvent = new ArrayList<>();
        }
        notifyDataSetChanged();
    }
}
