package app.content;

import android.util.Log;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.functions.HttpsCallableResult;

import java.util.Map;

/**
 * Turns a sync callable's answer into what the view model's listeners take: kind 0 the owner
 * lookup and kind 1 the pairing confirmation give the answer's data; kind 2 gives the created
 * {@link PairingCode}. A failed task rethrows its exception so the failure listener runs.
 */
public final class CloudTaskContinuation implements Continuation<HttpsCallableResult, Object> {
    public final CloudSyncRepository repository;
    public final int kind;

    public CloudTaskContinuation(CloudSyncRepository repository, int kind) {
        this.repository = repository;
        this.kind = kind;
    }

    @Override
    public Object then(Task<HttpsCallableResult> task) throws Exception {
        if (!task.isSuccessful()) {
            Exception error = task.getException();
            throw error != null ? error : new IllegalStateException("Cloud sync call failed");
        }
        HttpsCallableResult result = task.getResult();
        Object data = result == null ? null : result.getData();
        if (kind != 2) {
            return data;
        }
        Map map = CloudSyncRepository.asMap(data);
        if (map == null) {
            throw new IllegalStateException("createSyncPairingCode returned no data");
        }
        String code = CloudSyncRepository.toStr(map.get("code"));
        String sessionId = CloudSyncRepository.toStr(map.get("sessionId"));
        int ttl = CloudSyncRepository.toInt(map.get("ttl"));
        long expiresAt = repository.parseTimestamp(map.get("expiresAt"));
        if (expiresAt <= 0L && ttl > 0) {
            expiresAt = System.currentTimeMillis() + ttl * 1000L;
        }
        Log.d("CloudSyncRepository", "createPairingCode() code=" + code + " session=" + sessionId);
        return new PairingCode(code, sessionId, ttl, expiresAt);
    }
}
