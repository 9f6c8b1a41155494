/*
 * Logs at info level when the SessionRecoveryResult reports a restored session. Otherwise it logs
 * a warning that separates having neither local data nor local playlists from having some local
 * data that still gave no valid session.
 */
package app.epg;

import android.util.Log;

import java.util.function.Consumer;

import app.session.SessionRecoveryResult;

/**
 * Consumer that logs the outcome of a session restoration attempt.
 */
public final class SessionRestoreLogger implements Consumer {

    @Override
    public final void accept(Object value) {
        SessionRecoveryResult result = (SessionRecoveryResult) value;
        if (result.restored) {
            Log.i("PlaylistSettings", "Session restaur\u00c3\u0192\u00c2\u00a9e automatiquement apr\u00c3\u0192\u00c2\u00a8s crash/process death.");
        } else if (!result.hasLocalData && !result.hasLocalPlaylists) {
            Log.w("PlaylistSettings", "Impossible de restaurer une session: aucune donn\u00c3\u0192\u00c2\u00a9e locale disponible.");
        } else {
            Log.w("PlaylistSettings", "Tentative de r\u00c3\u0192\u00c2\u00a9cup\u00c3\u0192\u00c2\u00a9ration de session effectu\u00c3\u0192\u00c2\u00a9e mais aucune session valide trouv\u00c3\u0192\u00c2\u00a9e.");
        }
    }
}
