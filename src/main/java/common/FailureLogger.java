package common;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * Logs a failed cloud playlist sync step under the name of the operation that started it
 * (kind 10: the coordinator's pull after a session start).
 */
public final class FailureLogger implements OnFailureListener {
    public final String caller;
    public final int kind;

    public FailureLogger(String caller, int kind) {
        this.caller = caller;
        this.kind = kind;
    }

    @Override
    public void onFailure(@NonNull Exception e) {
        Log.w("CloudPlaylistSyncCoord", caller + "() failed", e);
    }
}
