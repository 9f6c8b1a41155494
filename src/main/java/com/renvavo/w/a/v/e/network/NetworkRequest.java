/*
 * Performs HTTP GET requests off the main thread and delivers each result on the main thread.
 * fetchData queues a task on this instance's single worker thread. The task reads the body of a
 * 200 response into one string and hands either that string or an error message to the
 * NetworkCallback through a main-looper Handler. Exactly one callback method fires per request.
 */
package com.renvavo.w.a.v.e.network;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

import com.renvavo.sportsguide.twake.RTXSSLCerts;

public class NetworkRequest {

    /**
     * One worker thread per instance, so requests run one at a time in submission order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper so callbacks run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final boolean allowAllSSLCerts;

    public NetworkRequest() {
        this(false);
    }

    public NetworkRequest(boolean allowAllSSLCerts) {
        this.allowAllSSLCerts = allowAllSSLCerts;
    }

    public void fetchData(String urlStr, NetworkCallback callback) {
        Log.d("MYTAG**", "fetchData start ");

        executor.execute(() -> {
            HttpURLConnection connection = null;
            BufferedReader reader = null;
            Exception error = null;
            String result = null;

            try {
                URL url = new URL(urlStr);
                connection = (HttpURLConnection) url.openConnection();

                connection.setRequestMethod("GET");
                connection.setRequestProperty("Accept", "*/*");
                connection.setInstanceFollowRedirects(true);
                // Taking more than 5 s to connect or more than 10 s waiting for data throws an
                // exception, which the catch below turns into an onError call.
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(10000);

                // Setup custom TrustManager for HTTPS
                if (connection instanceof HttpsURLConnection) {
                    RTXSSLCerts.setUpTrustManager((HttpsURLConnection) connection, allowAllSSLCerts);
                }

                int responseCode = connection.getResponseCode();

                // Only 200 counts as success; any other code, including other 2xx codes, becomes
                // an error such as "HTTP Error: 404".
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    // readLine drops line terminators, so a multi-line body is joined without
                    // newlines.
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    result = sb.toString();
                } else {
                    error = new Exception("HTTP Error: " + responseCode);
                }

            } catch (Exception e) {
                error = e;
            } finally {
                try {
                    if (reader != null) reader.close();
                } catch (Exception ignored) {}
                if (connection != null) connection.disconnect();
            }

            // Post back on main thread
            Exception finalError = error;
            // Effectively final copies are needed to capture these values in the lambda.
            String finalResult = result;
            handler.post(() -> {
                if (finalError == null) {
                    callback.onSuccess(finalResult);
                } else {
                    // The message is the exception's toString, so it includes the class name, e.g.
                    // "java.lang.Exception: HTTP Error: 500".
                    callback.onError(finalError.toString());
                }
            });
        });
    }
}
