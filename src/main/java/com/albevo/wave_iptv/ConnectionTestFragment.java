/*
 * Runs the connection-test screen. onCreateView inflates the layout, binds the status text views,
 * button, progress bar and results container, gives the button a click listener, and makes sure a
 * live single-thread executor exists. A main-looper Handler is kept for work that must run on the
 * UI thread. onDestroyView drops that Handler's pending work and clears every view reference,
 * while the executor outlives the view until onDestroy. getActiveNetworkName turns the active
 * network's transport into a localized label.
 */
package com.albevo.wave_iptv;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.api.IptvApi;

public class ConnectionTestFragment extends Fragment {
    /**
     * Bound to the main looper, so anything posted here runs on the UI thread whatever thread
     * posts it.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public TextView connectionStatus, networkStatus, serverStatus, authStatus, expirationStatus;
    public Button testButton;
    public ProgressBar progressBar;
    public LinearLayout resultsLayout;

    public IptvApi networkTester;
    public ExecutorService executor;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_connection_test, container, false);

        connectionStatus = view.findViewById(R.id.tvConnectionStatus);
        testButton = view.findViewById(R.id.btnTestConnection);
        progressBar = view.findViewById(R.id.progressTest);
        resultsLayout = view.findViewById(R.id.layoutTestResults);
        networkStatus = view.findViewById(R.id.tvNetworkStatus);
        serverStatus = view.findViewById(R.id.tvServerStatus);
        authStatus = view.findViewById(R.id.tvAuthStatus);
        expirationStatus = view.findViewById(R.id.tvExpirationStatus);

        testButton.setOnClickListener(new com.google.android.material.datepicker.l_2(this, 5));
        // A single-thread executor is made on the first view creation and kept for recreated
        // views; only onDestroy shuts it down.
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        // Pending callbacks are removed before the view fields are set to null, so queued work
        // cannot run against the cleared references.
        mainHandler.removeCallbacksAndMessages(null);
        connectionStatus = null;
        testButton = null;
        progressBar = null;
        resultsLayout = null;
        networkStatus = null;
        serverStatus = null;
        authStatus = null;
        expirationStatus = null;
        super.onDestroyView();
    }

    /**
     * Transports are checked in a fixed order: cellular, then Wi-Fi, then Ethernet. A network
     * reporting several transports gets the first match. No active network, null capabilities or
     * any other transport falls through to the "none" label. requireContext throws if the fragment
     * is not attached.
     */
    public String getActiveNetworkName() {
        ConnectivityManager cm = (ConnectivityManager) requireContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkCapabilities capabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
            if (capabilities != null) {
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    return getString(R.string.validation_donnes_mobiles);
                } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    return getString(R.string.ui_wifi);
                } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                    return getString(R.string.ui_ethernet);
                }
            }
        }
        return getString(R.string.ui_aucun);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The executor is only made in onCreateView, so it is still null here when no view was
        // ever created.
        if (executor != null) {
            executor.shutdown();
        }
    }
}
