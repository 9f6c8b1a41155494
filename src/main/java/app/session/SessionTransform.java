package app.session;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import kotlin.jvm.functions.Function1;

/**
 * Follows the session's active id: kind 0 maps a user id to that user's row, kind 1 a playlist id
 * to that playlist's row, as LiveData from the database; no id gives null.
 */
final class SessionTransform implements Function1<Long, LiveData<Object>> {
    private final SessionManager sessionManager;
    private final int kind;

    SessionTransform(SessionManager sessionManager, int kind) {
        this.sessionManager = sessionManager;
        this.kind = kind;
    }

    @SuppressWarnings("unchecked")
    @Override
    public LiveData<Object> invoke(Long id) {
        if (id == null || id == SessionManager.INVALID_ID || sessionManager.database == null) {
            return new MutableLiveData<>(null);
        }
        if (kind == 0) {
            return (LiveData<Object>) (LiveData<?>) sessionManager.database.userDao().observeUser(id);
        }
        return (LiveData<Object>) (Object) sessionManager.database.playlistDao().observePlaylist(id);
    }
}
