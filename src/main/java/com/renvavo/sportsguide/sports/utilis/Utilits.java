/*
 * Static helpers and shared state for the screens. Public static lists hold loaded data that other
 * code reads, for example Channelname in showchannelDialog and Sportname in getSportIconByName.
 * getIDS looks up resources by name, and the other classes in the package rely on it for layouts,
 * ids and drawables. Other helpers convert UTC timestamp strings to local date and time, and wrap
 * a private SharedPreferences file named "RTXRebrand". The remaining ones cycle through a set of
 * drawables and build the channel dialog, which starts ImageLoader tasks.
 */
package com.renvavo.sportsguide.sports.utilis;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvavo.sportsguide.R;
import com.renvavo.sportsguide.sports.modle.CalanderDatePortal;
import com.renvavo.sportsguide.sports.modle.CanalderEventportal;
import com.renvavo.sportsguide.sports.modle.ChannelAdapter;
import com.renvavo.sportsguide.sports.modle.ChannelPortal;
import com.renvavo.sportsguide.sports.modle.EventPortal;
import com.renvavo.sportsguide.sports.modle.LeaguesPortal;
import com.renvavo.sportsguide.sports.modle.SportPortal;
import com.renvavo.sportsguide.sports.modle.SportPortalcalander;
import com.renvavo.sportsguide.sports.modle.TVEventPortal;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Utilits {

   /**
    * These lists are shared by every screen and filled outside this class. They start empty.
    */
   public static ArrayList<SportPortal> Sportname = new ArrayList<>();
    public static ArrayList<CalanderDatePortal> Calanderdate = new ArrayList<>();
    public static ArrayList<CanalderEventportal> CalandermEvent = new ArrayList<>();
    public static ArrayList<SportPortalcalander> Sportnamecalander = new ArrayList<>();
    public static ArrayList<LeaguesPortal> Leaguesname = new ArrayList<>();
    public static ArrayList<EventPortal> Eventname = new ArrayList<>();
    public static ArrayList<ChannelPortal> Channelname = new ArrayList<>();
    public static ArrayList<TVEventPortal> TVEventname = new ArrayList<>();
    /**
     * These are the resource type names passed to getIDS.
     */
    public static String type_layout = "layout";
    public static String type_ids = "id";
    public static String type_drawable = "drawable";
    /**
     * Static, so the cycle in RandomImage carries on across calls and screens.
     */
    public static int currentIndex = 0;
    // Cycles through the rtx_1..rtx_13 drawables in order
    public static int RandomImage(Context context) {
        // The ids are resolved by name on every call. A name that doesn't exist yields 0.
        int[] colors = {
                Utilits.getIDS("rtx_1", context, Utilits.type_drawable),
                Utilits.getIDS("rtx_2", context, Utilits.type_drawable),
                Utilits.getIDS("rtx_3", context, Utilits.type_drawable),
                Utilits.getIDS("rtx_4", context, Utilits.type_drawable),
                Utilits.getIDS("rtx_5", context, Utilits.type_drawable),
                Utilits.getIDS("rtx_6", context, Utilits.type_drawable),
                Utilits.getIDS("rtx_7", context, Utilits.type_drawable),
                Utilits.getIDS("rtx_8", context, Utilits.type_drawable),
                Utilits.getIDS("rtx_9", context, Utilits.type_drawable),
                Utilits.getIDS("rtx_10", context, Utilits.type_drawable),
                Utilits.getIDS("rtx_11", context, Utilits.type_drawable),
                Utilits.getIDS("rtx_12", context, Utilits.type_drawable),
                Utilits.getIDS("rtx_13", context, Utilits.type_drawable)
        };

        // For example, when currentIndex is 12 this returns rtx_13 and resets the index to 0.
        int randomColor = colors[currentIndex];
        currentIndex++;
        if (currentIndex >= colors.length) {
            currentIndex = 0;
        }
        return randomColor;
    }
    public static String[] convertUTCToLocalDateAndTime(String utcDateTime) {
        // The pattern expects a literal 'T' between date and time, with no zone.
        // SimpleDateFormat.parse reads from the start of the string, so trailing text such as a
        // zone suffix is ignored.
        SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        String localDate = "";
        String localTime = "";

        try {
            Date utcDate = utcFormat.parse(utcDateTime);

            SimpleDateFormat localDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            localDateFormat.setTimeZone(TimeZone.getDefault());
            localDate = localDateFormat.format(utcDate);

            // This gives a 12-hour clock with an AM/PM marker. For example, 18:30:00 UTC becomes
            // 08:30 PM in a UTC+2 zone.
            SimpleDateFormat localTimeFormat = new SimpleDateFormat("hh:mm a");
            localTimeFormat.setTimeZone(TimeZone.getDefault());
            localTime = localTimeFormat.format(utcDate);
        } catch (ParseException e) {
            e.printStackTrace();
            // The empty date part is the signal converttime checks before falling back.
            return new String[]{"", ""};
        }
        return new String[]{localDate, localTime};
    }
    public static String[] convertUTCToLocalDateTime(String utcDateTime) {
        // This is the space-separated variant of the same layout, still read as UTC.
        SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        Date utcDate;
        try {
            utcDate = utcFormat.parse(utcDateTime);
        } catch (ParseException e) {
            e.printStackTrace();
            // Returns null, not empties. showchannelDialog replaces a null result with two empty
            // strings.
            return null;
        }

        SimpleDateFormat localDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Log.d("test date", "convertUTCToLocalDateTime: "+localDateFormat);
        localDateFormat.setTimeZone(TimeZone.getDefault());
        String localDate = localDateFormat.format(utcDate);

        SimpleDateFormat localTimeFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
        localTimeFormat.setTimeZone(TimeZone.getDefault());
        String localTime = localTimeFormat.format(utcDate);

        return new String[]{localDate, localTime};
    }
    // Tries the ISO 'T' format first, then falls back to the space-separated one
    public static String[] converttime(String dateandtime) {
        // A successful ISO parse is done twice, once to test and once to return. A failed fallback
        // passes null on to the caller.
        if(convertUTCToLocalDateAndTime(dateandtime)[0].equals("")){
            return convertUTCToLocalDateTime(dateandtime);
        }else{
            return convertUTCToLocalDateAndTime(dateandtime);
        }
    }
    /**
     * Returns only today's local date in yyyy-MM-dd form, with no time part.
     */
    public static String getCurrentDateAndTime() {
        Date today = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return dateFormat.format(today);
    }
    /**
     * All the preference helpers use the same private "RTXRebrand" file. Missing keys read as
     * "Default Name", 0 or 0f, depending on the type.
     */
    public static String getData(Activity activity, String key) {
        String name = "RTXRebrand";
        SharedPreferences sharedPreferences = activity.getSharedPreferences(name, Context.MODE_PRIVATE);

        return sharedPreferences.getString(key, "Default Name");
    }    public static int getDataInt(Activity activity, String key) {
        String name = "RTXRebrand";
        SharedPreferences sharedPreferences = activity.getSharedPreferences(name, Context.MODE_PRIVATE);

        return sharedPreferences.getInt(key, 0);
    }    public static float getDataflot(Activity activity, String key) {
        String name = "RTXRebrand";
        SharedPreferences sharedPreferences = activity.getSharedPreferences(name, Context.MODE_PRIVATE);

        return sharedPreferences.getFloat(key,0);
    }
    /**
     * Returns {full month name, two-digit day of month, full weekday name} in English for a
     * yyyy-MM-dd input. Any parse failure returns null.
     */
    public static String[] getFormattedDate(String dateString) {
        try {
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            SimpleDateFormat outputMonth = new SimpleDateFormat("MMMM", Locale.US);
            SimpleDateFormat outputDay = new SimpleDateFormat("dd", Locale.US);
            SimpleDateFormat outputWeekday = new SimpleDateFormat("EEEE", Locale.US);

            Date date = inputFormat.parse(dateString);

            String month = outputMonth.format(date);
            String day = outputDay.format(date);
            String weekday = outputWeekday.format(date);

            return new String[]{month, day, weekday};
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Resolves a resource by name and type in the app's own package. It returns 0 when there is no
     * match.
     */
    public static int getIDS(String idName, Context context, String type) {
        return context.getResources().getIdentifier(idName, type, context.getPackageName());
    }
    /**
     * Returns the icon of the first entry whose name matches while ignoring case. It returns null
     * for empty input or when there is no match.
     */
    public static String getSportIconByName(String sportName) {
        if (sportName == null || sportName.isEmpty()) {
            Log.e("RTXSport", "Sport name is null or empty");
            return null;
        }

        for (SportPortal sport : Sportname) {
            if (sport.getSportname() != null && sport.getSportname().equalsIgnoreCase(sportName)) {
                return sport.getSporticon();
            }
        }

        Log.w("RTXSport", "No Sporticon found for Sportname: " + sportName);
        return null;
    }


    /**
     * Maps three fixed menu labels to filter strings: one to the empty string, one to a star with
     * a leading space, and one to a bare emoji. Any other name is returned unchanged. name must be
     * non-null.
     */
    public static String getSportname(String name) {
        if (name.equals("\uD83C\uDF1F All Sports")) {
            return "";
        } else if (name.equals("\u2B50 Favorites")) {
            return " ⭐";
        } else if (name.equals("\uD83D\uDD25 Hot Leagues")) {
            return "\uD83D\uDD25";
        } else {
            return name;
        }
    }
    /**
     * Needs a fully qualified class name. An unknown name is only logged, and nothing opens.
     */
    public static void openActivitywithoutfinish(Activity activity, String activityClassName) {

        try {
            Class<?> targetActivity = Class.forName(activityClassName);

            Intent intent = new Intent(activity, targetActivity);

            activity.startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
    /**
     * apply writes asynchronously, so the call returns before the value reaches disk.
     */
    public static void saveData(Activity activity, String key, String value) {
        String name = "RTXRebrand";
        SharedPreferences sharedPreferences = activity.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }
    public static void saveDataflot(Activity activity, String key, float value) {
        String name = "RTXRebrand";
        SharedPreferences sharedPreferences = activity.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putFloat(key, value);
        editor.apply();
    }
    public static void saveDataint(Activity activity, String key, int value) {
        String name = "RTXRebrand";
        SharedPreferences sharedPreferences = activity.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }
    /**
     * Builds and shows a centered dialog with a transparent background that describes one event.
     * It shows the local and UTC times, a caption based on whether any channels are loaded, the
     * event logo and a bottom banner, and a grid backed by channelAdapter.
     */
    public static void showchannelDialog(Activity activity, ChannelAdapter channelAdapter,String eventname,String Leaguesname,String date_time,String logo) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(Utilits.getIDS("channel_lookup", activity, Utilits.type_layout), null);

        TextView eventNameText = dialogView.findViewById(Utilits.getIDS("event_name", activity, Utilits.type_ids));
        TextView eventLeagueText = dialogView.findViewById(Utilits.getIDS("event_league", activity, Utilits.type_ids));
        TextView TVChennel = dialogView.findViewById(Utilits.getIDS("tv_channel", activity, Utilits.type_ids));
        TextView utctime = dialogView.findViewById(Utilits.getIDS("event_date", activity,  Utilits.type_ids));
        TextView getutctime = dialogView.findViewById(Utilits.getIDS("event_time", activity,  Utilits.type_ids));
        ImageView eventimage = dialogView.findViewById(Utilits.getIDS("event_logo", activity, Utilits.type_ids));
        ImageView bottombnr = dialogView.findViewById(Utilits.getIDS("bottombnr", activity, Utilits.type_ids));


        // converttime can return null when both formats fail, so two empty strings take its place.
        String[] timeParts = converttime(date_time);
        if (timeParts == null) {
            timeParts = new String[]{"", ""};
        }
        String datePart = timeParts[0];
        String timePart = timeParts[1];
        GridView channlst= dialogView.findViewById(Utilits.getIDS("channe_lst", activity, Utilits.type_ids));
        // The caption depends on the shared Channelname list, not on the adapter passed in.
        if(Utilits.Channelname.size()>0)
        {
            TVChennel.setText("Channels showing this event");
        }
        else
        {
            TVChennel.setText("There are currently no channel details.");
        }

        eventNameText.setText(eventname);
        eventLeagueText.setText(Leaguesname);
        utctime.setText("📅 Local Date: " + datePart + " | ⌚ Local Time: " + timePart);
        getutctime.setText("🗓️ UTC Date and Time :" +date_time);
        // The tag has to equal the URL, or ImageLoader's onPostExecute discards the image.
        eventimage.setTag(logo);
        new ImageLoader(activity, eventimage).execute(logo);

        // If no banner has been saved, this reads "Default Name". That text isn't a valid URL, so
        // the loader ends with the fallback drawable.
        String bottomBanner = Utilits.getData(activity, "bottom_banner");
        bottombnr.setTag(bottomBanner);
        new ImageLoader(activity, bottombnr).execute(bottomBanner);


        channlst.setAdapter(channelAdapter);
        channlst.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity,R.style.TransparentDialog_rtx);
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // Centered with zero offsets, so the dialog sits exactly in the middle of the screen.
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.x = 0;
        layoutParams.y = 0;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.show();
    }
}
