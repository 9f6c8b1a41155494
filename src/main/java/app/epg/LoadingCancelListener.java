package app.epg;

import android.content.DialogInterface;

/**
 * Cancel listener for the playlist loading dialog.
 */
public final class LoadingCancelListener implements DialogInterface.OnCancelListener {

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Cancelling the dialog needs no extra handling.
    }
}
