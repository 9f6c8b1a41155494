package app.remotesync;

import androidx.leanback.widget.c0_2;

import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Second step of the cloud import: pulls the remote playlists for the user id that the first step
 * settled on, under the sync session [sessionId]. Mode 0 follows importToUser, mode 1
 * importToCurrentUser (the name is what the coordinator logs). No user (-1) fails the import.
 */
public final class SyncContinuation implements SuccessContinuation<Long, Object> {

    private final c0_2 coordinator;
    private final String sessionId;
    private final int mode;

    public SyncContinuation(c0_2 coordinator, String sessionId, int mode) {
        this.coordinator = coordinator;
        this.sessionId = sessionId;
        this.mode = mode;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Task<Object> then(Long userId) {
        if (userId == null || userId < 0L) {
            return Tasks.forException(new IllegalStateException("Cloud import: no active user"));
        }
        return (Task<Object>) coordinator.U(userId, sessionId, mode == 0 ? "importToUser" : "importToCurrentUser");
    }
}
