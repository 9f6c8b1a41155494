package app.remotesync;

import android.content.Context;
import android.util.Log;

import androidx.leanback.widget.c0_2;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.dao.PlaylistSyncMappingDao;
import com.albevo.wave_iptv.entity.PlaylistSyncMappingEntity;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.functions.HttpsCallableResult;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * The project's own continuation (from a lambda class): the end of a
 * cloud push (SyncContinuation2 kind 0). The pushPlaylists answer names the remote uuid of each
 * pushed playlist ("playlists": localPlaylistId with remotePlaylistUuid, remoteId or
 * playlistUuid, as a pull reads them); each pair is stored as the playlist's sync mapping of the
 * user, on the remote repository's executor, and the pairs are the task's result.
 */
public final class PushMappingContinuation implements Continuation<HttpsCallableResult, Task<SyncPayload>> {

    public final c0_2 repository;
    public final long userId;

    public PushMappingContinuation(c0_2 repository, long userId) {
        this.repository = repository;
        this.userId = userId;
    }

    @Override
    public Task<SyncPayload> then(Task<HttpsCallableResult> task) {
        if (!task.isSuccessful()) {
            Exception error = task.getException();
            Log.w("PlaylistSyncRemoteRepo", "pushPlaylists() failed", error);
            return Tasks.forException(error != null ? error : new IllegalStateException("pushPlaylists failed"));
        }
        HttpsCallableResult result = task.getResult();
        Object data = result != null ? result.getData() : null;
        return Tasks.call((Executor) repository.e, () -> storeMappings(data));
    }

    private SyncPayload storeMappings(Object data) {
        SyncPayload payload = new SyncPayload();
        payload.entries = new HashMap();
        Object playlists = data instanceof Map ? ((Map<?, ?>) data).get("playlists") : null;
        if (!(playlists instanceof List)) {
            return payload;
        }
        PlaylistSyncMappingDao mappings = AppDatabase.getDatabase((Context) repository.a_3).playlistSyncMappingDao();
        for (Object entry : (List<?>) playlists) {
            if (!(entry instanceof Map)) continue;
            Map<?, ?> map = (Map<?, ?>) entry;
            long localId = c0_2.N(map.get("localPlaylistId"));
            String uuid = c0_2.O(map.get("remotePlaylistUuid")).trim();
            if (uuid.isEmpty()) uuid = c0_2.O(map.get("remoteId")).trim();
            if (uuid.isEmpty()) uuid = c0_2.O(map.get("playlistUuid")).trim();
            if (localId <= 0L || uuid.isEmpty()) continue;
            PlaylistSyncMappingEntity mapping = new PlaylistSyncMappingEntity(localId, uuid, userId);
            mapping.lastSyncedAt = new Date();
            mappings.updateMapping(mapping);
            payload.entries.put(localId, uuid);
        }
        Log.d("PlaylistSyncRemoteRepo", "pushPlaylists() stored " + payload.entries.size() + " mapping(s) userId=" + userId);
        return payload;
    }
}
