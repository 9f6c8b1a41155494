package com.albevo.wave_iptv;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Helper class to track network connectivity status.
 * Provides static method to check connection and access current state.
 */
public class NetworkStatus {
    // Store the current network state
    private static boolean isNetworkConnected = true;

    /**
     * Checks if network is currently connected
     *
     * @param context Application context
     * @return true if network is connected, false otherwise
     */
    public static boolean checkNetworkConnection(Context context) {
        // A null context returns false without touching the stored state, so isNetworkConnected
        // keeps its last value.
        if (context == null) {
            return false;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Treat a missing connectivity service as offline and record it, so later
        // isNetworkConnected calls agree with this result.
        if (connectivityManager == null) {
            isNetworkConnected = false;
            return false;
        }

        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network (null) counts as disconnected, as does a network that exists but is
        // not yet connected.
        boolean connected = (activeNetworkInfo != null && activeNetworkInfo.isConnected());
        isNetworkConnected = connected;
        return connected;
    }

    /**
     * Gets the current stored network connection state
     *
     * @return true if network was connected during the last check, false otherwise
     */
    public static boolean isNetworkConnected() {
        // Returns the value from the last check or set, starting as true before any check runs; it
        // does not query the system.
        return isNetworkConnected;
    }

    /**
     * Update the network connection state
     *
     * @param connected New connection state
     */
    public static void setNetworkConnected(boolean connected) {
        isNetworkConnected = connected;
    }
}
