/*
 * Fetches a URL with GET inside an AsyncTask and passes the response body, or null on any failure,
 * to an OnTaskCompleted listener on the UI thread. doInBackground does the network work, and
 * onPostExecute hands its result to the listener. An instance runs only once, since AsyncTask
 * allows a single execute.
 */
package com.renvavo.sportsguide.sports.task;

import android.os.AsyncTask;
import android.util.Log;


import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class SportsAsyncTask extends AsyncTask<Void, Void, String> {
        private String url;
        private OnTaskCompleted listener;

        public SportsAsyncTask(String url,  OnTaskCompleted listener) {
            this.url = url;
            this.listener = listener;
        }

        @Override
        protected String doInBackground(Void... voids) {
            HttpURLConnection connection = null;
            BufferedReader reader = null;
            try {
                URL urlObj = new URL(url);
                // Only http and https are handled; for any other protocol, such as ftp, connection
                // stays null, the next line throws, and the catch returns null.
                if (urlObj.getProtocol().equalsIgnoreCase("https")) {
                    connection = (HttpsURLConnection) urlObj.openConnection();
                } else if (urlObj.getProtocol().equalsIgnoreCase("http")) {
                    connection = (HttpURLConnection) urlObj.openConnection();
                } else {
                    Log.d("error**", "Unsupported protocol: " + urlObj.getProtocol());
                }
                connection.setRequestMethod("GET");

                connection.setInstanceFollowRedirects(true);
                // Allows 5 s to connect and 10 s per read wait; a timeout throws and ends as a
                // null result.
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(10000);

                int responseCode = connection.getResponseCode();
                // Any status other than 200, including a 204 or a redirect that was not followed,
                // yields null, so callers cannot tell an HTTP error from a network failure.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = connection.getInputStream();
                    reader = new BufferedReader(new InputStreamReader(inputStream));

                    StringBuilder response = new StringBuilder();
                    String line;
                    // Line breaks are dropped while the lines are joined.
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    return response.toString();
                } else {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(String response) {
            // With no listener the result is simply dropped.
            if (listener != null) {
                try {
                    if (response != null) {
                        listener.onTaskCompleted(response);
                    } else {
                        listener.onTaskCompleted(null);
                    }
                } catch (Exception e) {
                    // If the listener throws, it is called a second time with null.
                    e.printStackTrace();
                    listener.onTaskCompleted(null);
                }
            }
        }

        public interface OnTaskCompleted {
            void onTaskCompleted(String response);
        }

}
