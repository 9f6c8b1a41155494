/*
 * Reports a failed URL check to the user and to analytics, with mode choosing the kind of failure.
 * Mode 0 is a failed short URL resolution and always shows one fixed message. Any other mode acts
 * only while the activity is alive. It searches the cause chain for a ValidationException and
 * shows its detail, or else builds a message from the simple class name of the innermost cause.
 * Every reported failure is tracked and shown with the same dialog call.
 */
package app.onboarding.tasks;

import android.util.Log;

import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;

public final class UrlErrorHandler implements Runnable {

    public final int mode;
    public final AppIntroActivity activity;

    public final Throwable cause;

    public UrlErrorHandler(AppIntroActivity activity, Throwable throwable, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.cause = throwable;
    }

    @Override
    public final void run() {
        Throwable error = this.cause;
        AppIntroActivity activity = this.activity;
        switch (this.mode) {
            case 0:
                Log.e("AppIntroActivity", "[PROCESS URL] Short URL resolution failed", error);
                activity.analyticsTracker.trackConnectionFailure("url", "short_url_resolution_failed", activity.getString(R.string.error_short_url_resolution_failed));
                activity.showValidationErrorDialog(activity.getString(R.string.error_short_url_resolution_failed), true);
                return;

            default:
                // Nothing is tracked or shown once the activity is finishing or destroyed.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    ValidationException validationError = null;
                    Throwable current = error;
                    // Takes the first ValidationException found from the outermost throwable
                    // inward, e.g. a RuntimeException wrapping a ValidationException yields the
                    // wrapped one.
                    while (current != null) {
                        if (current instanceof ValidationException) {
                            validationError = (ValidationException) current;
                            break;
                        }
                        current = current.getCause();
                    }
                    if (validationError != null) {
                        Log.e("AppIntroActivity", "[PROCESS URL] M3U URL network validation failed", validationError);
                        activity.analyticsTracker.trackConnectionFailure("m3u", "network_validation_error", validationError.detail);
                        activity.showValidationErrorDialog(validationError.detail, true);
                        return;
                    }
                    // Walk down to the innermost cause to report its type
                    Throwable rootCause = error;
                    // Stops at a throwable whose cause is null or itself, so a self-referencing
                    // cause cannot loop; e.g. an IOException inside a RuntimeException reports
                    // IOException.
                    while (rootCause != null && rootCause.getCause() != null && rootCause.getCause() != rootCause) {
                        rootCause = rootCause.getCause();
                    }
                    String message = activity.getString(R.string.text_erreur_technique_lors_de_la_validation,
                            rootCause != null ? rootCause.getClass().getSimpleName() : "unknown");
                    Log.e("AppIntroActivity", "[PROCESS URL] Unexpected error during async M3U URL verification", error);
                    activity.analyticsTracker.trackConnectionFailure("m3u", "network_validation_error_unexpected", message);
                    activity.showValidationErrorDialog(message, true);
                }
        }

    }
}
