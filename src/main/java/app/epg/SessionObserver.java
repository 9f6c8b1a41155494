/*
 * LiveData observer with two modes. Mode 0 watches the current playlist session for the settings
 * fragment. A session unlocks its UI, while the first null seen while unlocked locks it and starts
 * a session recovery on the session manager's executor. The default mode wraps another observer so
 * that a value is passed on only when the wrapper's pending flag was set.
 */
package app.epg;

import android.util.Log;

import androidx.lifecycle.Observer;

import com.albevo.wave_iptv.PlaylistSettingsFragment;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import app.session.SessionManager;
import app.session.SessionManagerTask;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;

// Observer lambdas
public final class SessionObserver implements Observer {
    public final int mode;
    public final Object target;
    public final Object source;

    public SessionObserver(Object target, Object source, int mode) {
        this.mode = mode;
        this.target = target;
        this.source = source;
    }

    @Override
    public final void onChanged(Object value) {
        switch (mode) {
            case 0: {
                PlaylistEntity currentSession = (PlaylistEntity) value;
                PlaylistSettingsFragment fragment = (PlaylistSettingsFragment) target;
                if (currentSession != null) {
                    fragment.isUiLocked = false;
                    String url = currentSession.getServerUrl();
                    String user = currentSession.getUsername();
                    String pass = currentSession.getPassword();
                    Log.d("PlaylistSettings", "Chargement des credentials depuis SessionManager/DB :");
                } else if (!fragment.isUiLocked) {
                    fragment.isUiLocked = true;
                    Log.w("PlaylistSettings", "Aucune session active d\u00C3\u0192\u00C2\u00A9t\u00C3\u0192\u00C2\u00A9ct\u00C3\u0192\u00C2\u00A9e, tentative de r\u00C3\u0192\u00C2\u00A9cup\u00C3\u0192\u00C2\u00A9ration via SessionManager.recoverSessionIfPossible()");
                    SessionManager sessionManager = (SessionManager) source;
                    // Recovery runs on the manager's executor instead of the observer's thread,
                    // and its outcome goes only to a logger.
                    CompletableFuture.supplyAsync(
                        new SessionManagerTask(sessionManager, 1), 
                        sessionManager.executor
                    ).thenAccept(new SessionRestoreLogger());
                }
                return;
            }
            default: { // pass the value on only once per pending change
                com.albevo.wave_iptv.util.SingleLiveEvent wrapper = (com.albevo.wave_iptv.util.SingleLiveEvent) target;
                // compareAndSet clears the flag atomically. Only the first call after the flag is
                // set forwards the value; later calls find it false and return.
                if (wrapper.pending().compareAndSet(true, false)) {
                    Observer observer = (Observer) source;
                    observer.onChanged(value);
                }
                return;
            }
        }
    }
}
