/*
 * Static helpers that store and read strings in a private SharedPreferences file, resolve resource
 * IDs by name, and start an activity by class name. All three preference methods use the same file
 * name, so keys written by saveData are visible to isKeyAvailable and getData.
 */
package com.renvavo.sportsguide.twake;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class XUtilits {

    /**
     * Resource type names meant for the type argument of getIDS.
     */
    public static String type_ids = "id";
    public static String type_drawable = "drawable";
    public static String type_layout = "layout";

    public static void saveData(Activity activity, String key, String value) {
        SharedPreferences sh_Pref = activity.getSharedPreferences("RTXRebrand", Context.MODE_PRIVATE);
        SharedPreferences.Editor toEdit = sh_Pref.edit();
        toEdit.putString(key, value);
        // apply writes to disk asynchronously, but getData sees the new value at once.
        toEdit.apply();
    }

    public static boolean isKeyAvailable(Activity activity, String key) {
        SharedPreferences sh_Pref = activity.getSharedPreferences("RTXRebrand", Context.MODE_PRIVATE);
        return sh_Pref.contains(key);
    }

    public static String getData(Activity activity, String key) {
        SharedPreferences sh_Pref = activity.getSharedPreferences("RTXRebrand", Context.MODE_PRIVATE);
        // A missing key returns "Default Name"; use isKeyAvailable to tell a stored value from an
        // absent one.
        return sh_Pref.getString(key, "Default Name");
    }

    public static int getIDS(String strID, Context context, String type) {
        // Returns 0 when no resource with that name and type exists in this package.
        return context.getResources().getIdentifier(strID, type, context.getPackageName());
    }

    public static void openActivity(Activity activity, String className) {
        try {
            Class<?> c = Class.forName(className);
            activity.startActivity(new Intent(activity, c));
            // The current activity is finished only after startActivity; an unknown class name
            // leaves it running.
            activity.finish();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
}
