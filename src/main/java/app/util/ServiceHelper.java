package app.util;

import android.content.Context;

/** Bookkeeping done when the user starts a playlist refresh by hand. */
public final class ServiceHelper {
    private ServiceHelper() {
    }

    /** A manual run has taken over: any automatic run is no longer in progress. */
    public static void onManualStart(Context context) {
        context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit()
                .putBoolean("is_auto_update_in_progress", false)
                .putLong("last_manual_update_request", System.currentTimeMillis())
                .apply();
    }
}
