/*
 * Runs HTTP GET requests on a background thread and delivers either the response body or an error
 * text to a NetworkCallback on the Android main thread. Each instance owns one single-thread
 * executor, so several fetchData calls on the same instance run one after another in the order
 * they were submitted, and the main-thread Handler posts each result back. A request succeeds only
 * with status 200. Any other status, and any exception along the way, becomes an onError call
 * carrying the exception's toString text.
 */
package com.renvavo.sportsguide.sports.task;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.renvavo.sportsguide.sports.api;
import com.renvavo.sportsguide.twake.RTXSSLCerts;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

public class LiveRequest {
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final boolean allowAllSSLCerts;

    public LiveRequest() {
        allowAllSSLCerts = false; // Default to secure SSL
    }

    public LiveRequest(boolean allowAllSSLCerts) {
        this.allowAllSSLCerts = allowAllSSLCerts; // Option for trusting all SSL certificates
    }

    /**
     * Returns at once, and the callback fires later on the main thread, once per call, with either
     * onSuccess or onError.
     */
    public void fetchData(final String url, final NetworkCallback callback) {
        Log.d("MYTAG**", "fetchData start ");
        executor.execute(() -> {
            String result = null;
            Exception errorException = null;

            HttpURLConnection connection = null; // Declare outside try block
            BufferedReader reader = null; // Declare outside try block

            try {
                URL urlObj = new URL(url);
                connection = (HttpURLConnection) urlObj.openConnection();
                connection.setRequestMethod("GET");

                // In debug mode only Accept and the key header are sent; otherwise the key goes
                // out together with a browser-like User-Agent and JSON Accept and Content-Type
                // headers.
                if (api.debug406 == true) {
                    // Set headers for debug mode
                    connection.setRequestProperty("Accept", "*/*");
                    connection.setRequestProperty("X-API-KEY",api.key());
                } else {
                    // Set headers for production mode
                    connection.setRequestProperty("X-API-KEY",  api.key());
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0");
                    connection.setRequestProperty("Accept", "application/json");
                    connection.setRequestProperty("Content-Type", "application/json");
                }

                // Enable redirects
                connection.setInstanceFollowRedirects(true);
                // Timeout settings
                connection.setConnectTimeout(5000); // 5 seconds
                // If a server accepts the connection within 5 s but then sends nothing for 10 s,
                // the read throws and the call ends in onError.
                connection.setReadTimeout(10000);  // 10 seconds

                // Handle SSL certificates
                if (connection instanceof HttpsURLConnection) {
                    // Applied only to HTTPS connections, and before getResponseCode opens the
                    // connection, because settings made after the connect would come too late.
                    RTXSSLCerts.setUpTrustManager((HttpsURLConnection) connection, false);
                }

                // Check the response code
                int responseCode = connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) { // 200 OK
                    // Read and process the response
                    reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuilder response = new StringBuilder();
                    String line;
                    // Lines are appended without their line breaks, so a multi-line body arrives
                    // joined into a single line.
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    result = response.toString();

                } else {
                    // Handle unsuccessful response codes
                    errorException = new Exception("HTTP Error: " + responseCode);
                }
            } catch (Exception e) {
                // Catches malformed URLs, timeouts and I/O failures, and result stays null in each
                // of these cases.
                errorException = e;
            } finally {
                // Ensure resources are closed
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception ignored) {
                        // Exception while closing a reader
                    }
                }
                // Runs on success and failure alike: the reader is closed first, then the
                // connection is released.
                if (connection != null) {
                    connection.disconnect(); // Disconnect to release resources
                }
            }

            // Run callback on the main thread
            Exception finalErrorException = errorException;
            // These are effectively final copies so that the posted lambda can capture them.
            String finalResult = result;
            handler.post(() -> {
                // A 200 response with an empty body still counts as success and delivers an empty
                // string.
                if (finalErrorException == null) {
                    callback.onSuccess(finalResult);
                } else {
                    callback.onError(finalErrorException.toString());
                }
            });
        });
    }
}
