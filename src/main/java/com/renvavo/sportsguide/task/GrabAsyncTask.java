/*
 * Runs one HTTP or HTTPS GET on the AsyncTask background thread and hands the response body, or
 * null, to a callback on the UI thread. The constructor stores the URL and listener,
 * doInBackground opens the connection and reads a 200 response line by line, and onPostExecute
 * passes the returned string to the listener. A non-200 code, an unsupported scheme or any
 * exception yields null, so a registered listener is called once either way.
 */
package com.renvavo.sportsguide.task;

import android.os.AsyncTask;
import android.util.Log;

import com.renvavo.sportsguide.mUrl;
import com.renvavo.sportsguide.twake.RTXSSLCerts;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class GrabAsyncTask extends AsyncTask<Void, Void, String> {
    /**
     * Receives the result in onPostExecute; when it is null, the result is dropped without notice.
     */
    private OnTaskCompleted listener;
    private String url;
    /**
     * Invoked on the UI thread with the body of a 200 response, or with null when the request
     * failed for any reason.
     */
    public interface OnTaskCompleted {
        void onTaskCompleted(String result);
    }

    public GrabAsyncTask(String url, OnTaskCompleted listener) {
        this.url = url;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Void... voids) {
        // Declared outside the try so the finally block can disconnect and close whatever was
        // opened, even after an exception.
        HttpURLConnection connection = null;
        BufferedReader reader = null;
        try {
            // A malformed URL throws here and is caught below, so the task returns null.
            URL apiUrl = new URL(url);
            // Open a connection (HttpsURLConnection for a secure connection, HttpURLConnection for HTTP)
            if (apiUrl.getProtocol().equalsIgnoreCase("https")) {
                connection = (HttpsURLConnection) apiUrl.openConnection();
                // When this global switch is set, the HTTPS connection is passed to RTXSSLCerts
                // before the request is sent.
                if (mUrl.TrustManagerEnable) {
                    RTXSSLCerts.setUpTrustManager((HttpsURLConnection) connection, true);
                }
            } else if (apiUrl.getProtocol().equalsIgnoreCase("http")) {
                connection = (HttpURLConnection) apiUrl.openConnection();
            } else {
                // Any other scheme, for example ftp, ends the task with null; the finally block
                // still runs, but connection is still null.
                Log.d("error**", "Unsupported protocol: " + apiUrl.getProtocol());
                return null;
            }

            // Set the request method
            connection.setRequestMethod("GET");
            connection.setInstanceFollowRedirects(true);

            // Set connection timeout
            connection.setConnectTimeout(5000);
            // Values are in milliseconds: 5 s to connect and 10 s for each read wait; hitting
            // either throws, and the task returns null.
            connection.setReadTimeout(10000);

            // Get the response code
            int responseCode = connection.getResponseCode();
            // Only exactly 200 is read; codes such as 204 or 404 fall through to the final null
            // return.
            if (responseCode == HttpURLConnection.HTTP_OK) { // 200 OK

                // Read the response using BufferedReader
                InputStream inputStream = connection.getInputStream();
                // No charset is given, so bytes are decoded with the platform default.
                reader = new BufferedReader(new InputStreamReader(inputStream));

                StringBuilder responseBuilder = new StringBuilder();
                String line;
                // readLine strips line terminators and none are added back, so a body "a\nb"
                // arrives as "ab".
                while ((line = reader.readLine()) != null) {
                    responseBuilder.append(line);
                }

                // Convert to string
                String response = responseBuilder.toString();

                // Return the response to be processed
                return response;
            }
        } catch (Exception e) {
            // The exception is only printed; execution continues to the final return null.
            e.printStackTrace();
        } finally {
            if (connection != null) {
                // The connection is disconnected before the reader is closed.
                connection.disconnect(); // Disconnect the connection
            }
            if (reader != null) {
                try {
                    reader.close(); // Close the reader
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached on non-200 codes and after any caught exception.
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        // With no listener the result is simply dropped.
        if (listener != null) {
            try {
                // Send the raw data directly to the listener
                if (result != null) {
                    listener.onTaskCompleted(result);
                } else {
                    listener.onTaskCompleted(null);
                }
            } catch (Exception e) {
                // A listener failure is logged; the listener is not called a second time with null.
                Log.e("GrabAsyncTask", "Listener failed on the result", e);
            }
        }
    }
}
