package app.remotesync;

import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;

/** Logs a failed cloud push of one user's playlist (the push itself reports nothing else). */
public final class PushFailureListener implements OnFailureListener {
    private final long userId;
    private final long playlistId;

    public PushFailureListener(long userId, long playlistId) {
        this.userId = userId;
        this.playlistId = playlistId;
    }

    @Override
    public void onFailure(Exception e) {
        Log.w("CloudSyncAutoPush", "pushForPlaylist() failed userId=" + userId + " playlistId=" + playlistId, e);
    }
}
