package app.epg;

import com.albevo.wave_iptv.SplashActivity;

import app.session.SessionManager;

import java.util.function.Supplier;

/**
 * Background step of the splash start (SplashTask kind 3), written from its caller: kind 2 gets
 * the session manager off the main thread and keeps it on the activity; the chain then checks the
 * stored session with it.
 */
public final class SplashSupplier implements Supplier<Object> {
    public final int kind;
    public final SplashActivity activity;

    public SplashSupplier(SplashActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object get() {
        if (kind != 2) {
            throw new IllegalStateException("SplashSupplier: kind " + kind + " is not written yet");
        }
        SessionManager manager = activity.sessionManager;
        if (manager == null) {
            manager = SessionManager.getInstance(activity.getApplicationContext());
            activity.sessionManager = manager;
        }
        return manager;
    }
}
