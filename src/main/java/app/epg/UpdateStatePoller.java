package app.epg;

import android.os.Handler;

import com.albevo.wave_iptv.PlaylistGeneralFragment;

/**
 * Keeps the playlist screen's update controls in step with the saved update state (IPTVPrefs
 * is_updating) once a second while the fragment is resumed.
 */
public final class UpdateStatePoller implements Runnable {
    public static final long INTERVAL_MS = 1000L;

    public final PlaylistGeneralFragment fragment;
    public final Handler handler;

    public UpdateStatePoller(PlaylistGeneralFragment fragment, Handler handler) {
        this.fragment = fragment;
        this.handler = handler;
    }

    @Override
    public void run() {
        if (!fragment.isAdded() || fragment.getContext() == null) {
            return;
        }
        fragment.syncUpdatingState();
        if (fragment.isResumed()) {
            handler.postDelayed(this, INTERVAL_MS);
        }
    }
}
