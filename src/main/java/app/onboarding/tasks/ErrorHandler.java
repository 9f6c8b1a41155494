/*
 * Function that takes a Throwable and posts a UrlErrorHandler to the UI thread, with kind 0 for
 * kind 0 and kind 1 for every other kind. It always returns null, so the error is surfaced only
 * through the UI and not as a value.
 */
package app.onboarding.tasks;

import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import java.util.function.Function;

public final class ErrorHandler implements Function {
    public final AppIntroActivity activity;

    public final int kind;

    public ErrorHandler(AppIntroActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object apply(Object o) {
        final AppIntroActivity activity = this.activity;
        final int kind = this.kind;
        final java.lang.Throwable error = (java.lang.Throwable) o;
        switch (kind) {
            case 0:
                activity.runOnUiThread(new UrlErrorHandler(activity, error, 0));
                break;
            default:
                activity.runOnUiThread(new UrlErrorHandler(activity, error, 1));
                break;
        }
        return null;
    }
}
