package app.epg;

import com.albevo.wave_iptv.SplashActivity;

import java.util.function.BiConsumer;

/**
 * End of the splash start chain (SplashTask kind 3), written from its caller: kind 2 hands the
 * session check's result (or its error) to the main thread, where DispatchTask kind 25 routes on
 * (valid session, recovery or onboarding).
 */
public final class SplashCompletionHandler implements BiConsumer<Object, Throwable> {
    public final int kind;
    public final SplashActivity activity;

    public SplashCompletionHandler(SplashActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void accept(Object result, Throwable error) {
        if (kind != 2) {
            throw new IllegalStateException("SplashCompletionHandler: kind " + kind + " is not written yet");
        }
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        activity.runOnUiThread(new DispatchTask(activity, error, result, 25));
    }
}
