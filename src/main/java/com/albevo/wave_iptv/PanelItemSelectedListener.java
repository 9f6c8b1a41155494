/*
 * Reacts to a spinner pick by copying the URL at the same position into the manager's text field
 * and storing the picked name in the shared static PanelManager.SELECTED_NAME.
 */
package com.albevo.wave_iptv;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

public class PanelItemSelectedListener implements AdapterView.OnItemSelectedListener {
    public PanelManager manager;
    public ArrayList urls;

    public PanelItemSelectedListener(PanelManager manager, ArrayList urls) {
        this.manager = manager;
        this.urls = urls;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // The position indexes urls directly, which works because PanelManager builds names and
        // urls in one loop at matching indexes.
        String url = (String) this.urls.get(position);
        this.manager.urlEditText.setText(url);
        PanelManager.SELECTED_NAME = (String) adapterView.getItemAtPosition(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        // Do nothing
    }
}
