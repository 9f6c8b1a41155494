package app.content;

import androidx.leanback.widget.c0_2;

import app.epg.ErrorInfo;

/**
 * Callback for row updates and for load results.
 */
public interface RowCallback {
    void onRowUpdated(c0_2 row);
    void onDataLoaded(ErrorInfo data);
}
