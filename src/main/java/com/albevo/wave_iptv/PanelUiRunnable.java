/*
 * Runs on the UI thread once PanelManager posts it. It fills the spinner with the portal names and
 * attaches a listener that maps each selection back to its URL.
 */
package com.albevo.wave_iptv;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;

public class PanelUiRunnable implements Runnable {
    public PanelManager manager;
    public ArrayList names;
    public ArrayList urls;

    public PanelUiRunnable(PanelManager manager, ArrayList names, ArrayList urls) {
        this.manager = manager;
        this.names = names;
        this.urls = urls;
    }

    @Override
    public void run() {
        Context context = this.manager.context;
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, names);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner spinner = this.manager.spinner;
        spinner.setAdapter(spinnerArrayAdapter);
        // The listener receives only urls, because it reads the selected name from the adapter by
        // position.
        spinner.setOnItemSelectedListener(new PanelItemSelectedListener(this.manager, urls));
    }
}
