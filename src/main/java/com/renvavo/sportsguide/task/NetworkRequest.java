/*
 * Performs HTTP GET requests off the main thread and reports each outcome to a NetworkListener on
 * the main thread. Each instance owns one single-thread executor, so its fetchData calls run one
 * after another in submission order. The worker reads a 200 body into a string, or turns any other
 * status or exception into an error. It then posts one callback through a Handler bound to the
 * main Looper. The allowAllSSLCerts flag chosen at construction goes to RTXSSLCerts for each HTTPS
 * connection.
 */
package com.renvavo.sportsguide.task;

import android.os.Handler;
import android.os.Looper;

import com.renvavo.sportsguide.twake.RTXSSLCerts;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

/**
 * NetworkRequest class for handling HTTP GET requests.
 */
public class NetworkRequest {
    /**
     * Serializes this instance's requests, so a slow request delays later ones instead of running
     * beside them.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main Looper so listener callbacks run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final boolean allowAllSSLCerts;

    public NetworkRequest() {
        // Defaults the flag passed to RTXSSLCerts to false.
        this(false);
    }

    public NetworkRequest(boolean allowAllSSLCerts) {
        this.allowAllSSLCerts = allowAllSSLCerts;
    }

    /**
     * Fetches data from the given URL and notifies the listener.
     *
     * @param urlString The API URL.
     * @param listener The listener to handle success or error responses.
     */
    public void fetchData(String urlString, NetworkListener listener) {
        // fetchData returns at once; the lambda captures urlString and listener for the worker
        // thread.
        executor.execute(() -> {
            HttpURLConnection connection = null;
            BufferedReader reader = null;
            String response = null;
            Exception error = null;

            try {
                URL url = new URL(urlString);
                // The cast covers both schemes because HttpsURLConnection extends
                // HttpURLConnection; a non-HTTP scheme makes it throw, and the catch reports that
                // as an error.
                connection = (HttpURLConnection) url.openConnection();

                // Set request properties
                connection.setRequestMethod("GET");
                connection.setRequestProperty("User-Agent", "Mozilla/5.0");
                connection.setRequestProperty("Accept", "application/json");
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setInstanceFollowRedirects(true);
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(10000);

                // Apply SSL trust manager for HTTPS
                if (connection instanceof HttpsURLConnection) {
                    // Trust setup happens after the headers are set but before getResponseCode,
                    // which is where the connection is actually made.
                    RTXSSLCerts.setUpTrustManager((HttpsURLConnection) connection, allowAllSSLCerts);
                }

                // Handle response
                int responseCode = connection.getResponseCode();
                // Any status other than 200 becomes an Exception carrying the code, e.g. "HTTP
                // Error: 404".
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuilder responseBuilder = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // Line breaks are dropped, so a multi-line body is joined into one line.
                        responseBuilder.append(line);
                    }
                    response = responseBuilder.toString();
                } else {
                    error = new Exception("HTTP Error: " + responseCode);
                }

            } catch (Exception e) {
                // Catching here keeps the cleanup and the callback below reachable after malformed
                // URLs, timeouts and I/O failures.
                error = e;
            } finally {
                // Cleanup resources
                if (reader != null) {
                    // Close failures are ignored because the result is already settled.
                    try {
                        reader.close();
                    } catch (Exception ignored) {
                    }
                }
                if (connection != null) connection.disconnect();
            }

            // Post result to main thread
            Exception finalError = error;
            String finalResponse = response;
            handler.post(() -> {
                if (finalError == null) {
                    // isCache is passed as true on every success and as false on every error.
                    listener.onSuccess(finalResponse, true);
                } else {
                    listener.onError(finalError, false);
                }
            });
        });
    }
}
