package app.content;

import androidx.leanback.widget.c0_2;

import app.epg.AppPrefs;

/**
 * Callback of an access-code request: the parsed answer, or the failure.
 */
public interface RowCallback {
    void onRowUpdated(c0_2 row);
    void onDataLoaded(AppPrefs failure);
}
