/*
 * Fetches a JSON list of portals on a background thread and hands it to the UI. The static start
 * builds and starts the thread. Then run reads the whole response and splits each entry of the
 * portals array into parallel name and url lists. It posts a PanelUiRunnable through the spinner
 * so the views are updated on the UI thread. Any network or parse failure is caught and only
 * printed, leaving the spinner unchanged.
 */
package com.albevo.wave_iptv;

import android.content.Context;
import android.widget.EditText;
import android.widget.Spinner;

import com.PanelUrl;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

public class PanelManager extends Thread {
    public Spinner spinner;
    public EditText urlEditText;
    public Context context;
    public static String SELECTED_NAME;

    public PanelManager(Context context, Spinner spinner, EditText urlEditText) {
        this.context = context;
        this.spinner = spinner;
        this.urlEditText = urlEditText;
    }

    public static void start(Context context, Spinner spinner, EditText urlEditText) {
        PanelManager retriever = new PanelManager(context, spinner, urlEditText);
        retriever.start();
    }

    @Override
    public void run() {
        try {
            InputStream in = new URL(PanelUrl.API_URL).openConnection().getInputStream();
            // "\\A" makes the whole response a single token
            Scanner s = new Scanner(in).useDelimiter("\\A");
            // An empty body becomes "{}", which has no portals key, so getJSONArray throws and the
            // catch ends the run.
            String json = s.hasNext() ? s.next() : "{}";
            s.close();

            JSONObject jsonObject = new JSONObject(json);
            JSONArray urlsArray = jsonObject.getJSONArray("portals");

            ArrayList<String> names = new ArrayList<>();
            ArrayList<String> urls = new ArrayList<>();

            for (int i = 0, size = urlsArray.length(); i < size; i++) {
                JSONObject urlObject = urlsArray.getJSONObject(i);
                String name = urlObject.getString("name");
                String url = urlObject.getString("url");
                // Each entry lands at the same index in both lists, which the selection listener
                // relies on.
                names.add(name);
                urls.add(url);

            }

            PanelUiRunnable uiRunnable = new PanelUiRunnable(this, names, urls);
            if (spinner != null) {
                spinner.post(uiRunnable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
