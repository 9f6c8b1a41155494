/*
 * Sends onboarding and connection-funnel events to Firebase Analytics. Each method builds a Bundle
 * of parameters, logs one named event, then writes a matching logcat line. Durations given in
 * milliseconds are also sent as fractional seconds, while the log lines show whole seconds through
 * integer division. The instance keeps one shared clock, onboardingStartTime, which
 * trackOnboardingStart sets and which trackOnboardingCompleted, trackOnboardingSkipped and
 * trackSlideViewed measure from. That start call therefore has to come first for their elapsed
 * times to be meaningful.
 */
package com.albevo.wave_iptv.onboarding;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;

public class OnboardingAnalytics {
    private static final String TAG = "OnboardingAnalytics";
    /**
     * Fetched once in the constructor and used by every track method; it is public, so other code
     * can also log through it directly.
     */
    public FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Epoch milliseconds written only by trackOnboardingStart. Until then it holds 0, so any
     * elapsed time computed from it equals the current epoch time rather than a duration.
     */
    public long onboardingStartTime;
    /**
     * Epoch milliseconds of the most recent trackSlideViewed call.
     */
    public long slideStartTime;

    public OnboardingAnalytics(Context context) {
        // getInstance hands back the app-wide analytics object, so several OnboardingAnalytics
        // instances share one underlying logger.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Définir les propriétés utilisateur
     */
    public void setUserProperties(boolean isFirstLaunch, String language) {
        // User property values are strings, so the flag is stored as the text "true" or "false".
        mFirebaseAnalytics.setUserProperty("is_first_launch", String.valueOf(isFirstLaunch));
        mFirebaseAnalytics.setUserProperty("app_language", language);
        Log.d(TAG, "User properties set: first_launch=" + isFirstLaunch + ", language=" + language);
    }

    /**
     * Tracker quand l'utilisateur abandonne à un point spécifique
     */
    public void trackAbandonmentPoint(String screen, long timeSpentMs, String lastUserAction) {
        Bundle params = new Bundle();
        params.putString("abandonment_screen", screen);
        params.putLong("time_spent_ms", timeSpentMs);
        // Example: 2500 ms becomes 2.5 in the event, while the log line below prints 2s because
        // long division drops the fraction.
        params.putDouble("time_spent_seconds", timeSpentMs / 1000.0);
        params.putString("last_user_action", lastUserAction);
        params.putLong("abandonment_timestamp", System.currentTimeMillis());

        mFirebaseAnalytics.logEvent("user_abandoned", params);
        Log.w(TAG, "User ABANDONED at " + screen + " after " + (timeSpentMs/1000) + "s, last action: " + lastUserAction);
    }

    /**
     * Tracker une tentative de connexion
     */
    public void trackConnectionAttempt(String method) {
        Bundle params = new Bundle();
        params.putString("connection_method", method);
        params.putLong("attempt_timestamp", System.currentTimeMillis());

        mFirebaseAnalytics.logEvent("connection_attempt", params);
        Log.d(TAG, "Connection attempt with: " + method);
    }

    /**
     * Tracker un échec de connexion
     */
    public void trackConnectionFailure(String method, String errorType, String errorMessage) {
        Bundle params = new Bundle();
        params.putString("connection_method", method);
        params.putString("error_type", errorType);
        // Caps the message at its first 100 characters: a 250-character message is cut to 100, a
        // 40-character one is kept whole, and null becomes "unknown". The min guard keeps
        // substring from throwing on short strings.
        params.putString("error_message", errorMessage != null ?
                errorMessage.substring(0, Math.min(100, errorMessage.length())) : "unknown");
        params.putString("connection_status", "failure");

        mFirebaseAnalytics.logEvent("connection_failure", params);
        Log.e(TAG, "Connection FAILED with " + method + ": " + errorType);
    }

    /**
     * Tracker la sélection d'une méthode de connexion
     */
    public void trackConnectionMethodSelected(String method) {
        Bundle params = new Bundle();
        params.putString("connection_method", method);
        params.putLong("selection_timestamp", System.currentTimeMillis());

        mFirebaseAnalytics.logEvent("connection_method_selected", params);
        Log.d(TAG, "Connection method selected: " + method);
    }

    /**
     * Tracker un succès de connexion
     */
    public void trackConnectionSuccess(String method, long connectionTimeMs) {
        Bundle params = new Bundle();
        params.putString("connection_method", method);
        params.putLong("connection_duration_ms", connectionTimeMs);
        // Same ms-to-seconds pairing as the abandonment event: 1800 ms is sent as 1.8 seconds but
        // logged as 1s.
        params.putDouble("connection_duration_seconds", connectionTimeMs / 1000.0);
        params.putString("connection_status", "success");

        mFirebaseAnalytics.logEvent("connection_success", params);
        Log.d(TAG, "Connection SUCCESS with " + method + " in " + (connectionTimeMs/1000) + "s");
    }

    /**
     * Tracker quand FilmsActivity est atteint (fin de parcours réussie)
     */
    public void trackFilmsActivityReached(String finalMethod, long totalJourneyTimeMs) {
        Bundle params = new Bundle();
        params.putString("final_connection_method", finalMethod);
        params.putLong("total_journey_time_ms", totalJourneyTimeMs);
        // The total journey time comes from the caller, unlike the onboarding durations, which are
        // derived from onboardingStartTime.
        params.putDouble("total_journey_time_seconds", totalJourneyTimeMs / 1000.0);
        params.putString("journey_status", "completed_successfully");

        mFirebaseAnalytics.logEvent("films_activity_reached", params);
        Log.d(TAG, "JOURNEY COMPLETED: FilmsActivity reached via " + finalMethod +
                " in " + (totalJourneyTimeMs/1000) + "s");
    }

    /**
     * Tracker quand l'interface principale est atteinte
     */
    public void trackMainInterfaceReached() {
        Bundle params = new Bundle();
        params.putLong("interface_reached_timestamp", System.currentTimeMillis());

        mFirebaseAnalytics.logEvent("main_interface_reached", params);
        Log.d(TAG, "Main interface reached successfully");
    }

    /**
     * Tracker la fin de l'onboarding
     */
    public void trackOnboardingCompleted() {
        // Elapsed time since trackOnboardingStart. Example: start at 10000, now 75500 gives 65500
        // ms, sent as 65.5 seconds and logged as 65s.
        long completionTime = System.currentTimeMillis() - onboardingStartTime;
        Bundle params = new Bundle();
        params.putLong("completion_time_ms", completionTime);
        params.putDouble("completion_time_seconds", completionTime / 1000.0);
        params.putString("completion_status", "success");

        mFirebaseAnalytics.logEvent("onboarding_completed", params);
        Log.d(TAG, "Onboarding COMPLETED successfully in " + (completionTime/1000) + "s");
    }

    /**
     * Tracker quand l'utilisateur skip l'onboarding
     */
    public void trackOnboardingSkipped(int skippedAtSlide, String reason) {
        // Measured from the same start time as completion, so a skip and a completion in one
        // session report comparable durations.
        long timeSpent = System.currentTimeMillis() - onboardingStartTime;

        Bundle params = new Bundle();
        params.putInt("skipped_at_slide", skippedAtSlide);
        params.putString("skip_reason", reason);
        params.putLong("time_spent_ms", timeSpent);
        params.putDouble("time_spent_seconds", timeSpent / 1000.0);

        mFirebaseAnalytics.logEvent("onboarding_skipped", params);
        Log.w(TAG, "Onboarding SKIPPED at slide " + skippedAtSlide + " after " + (timeSpent/1000) + "s");
    }

    /**
     * Tracker le démarrage de l'onboarding
     */
    public void trackOnboardingStart() {
        // Resets the shared clock. Calling it again restarts every later elapsed-time measurement.
        onboardingStartTime = System.currentTimeMillis();
        Bundle params = new Bundle();
        params.putLong("start_timestamp", onboardingStartTime);

        mFirebaseAnalytics.logEvent("onboarding_started", params);
        Log.d(TAG, "Onboarding started");
    }

    /**
     * Tracker les étapes de l'onboarding avec données complètes
     */
    public void trackOnboardingStep(String step, Map<String, String> additionalParams) {
        Bundle params = new Bundle();
        params.putString("onboarding_step", step);
        params.putLong("timestamp", System.currentTimeMillis());

        // A null map adds nothing. Because Bundle keys are unique, an entry named
        // "onboarding_step" or "timestamp" replaces the value set above.
        if (additionalParams != null) {
            for (Map.Entry<String, String> entry : additionalParams.entrySet()) {
                params.putString(entry.getKey(), entry.getValue());
            }
        }

        mFirebaseAnalytics.logEvent("onboarding_progression", params);
        Log.d(TAG, "Tracked onboarding step: " + step);
    }

    /**
     * Tracker la génération du QR code
     */
    public void trackQRCodeGenerated(boolean isFirstTimeGeneration) {
        Bundle params = new Bundle();
        params.putBoolean("is_first_time", isFirstTimeGeneration);
        params.putLong("qr_generated_timestamp", System.currentTimeMillis());

        mFirebaseAnalytics.logEvent("qr_code_generated", params);
        Log.d(TAG, "QR Code generated, first time: " + isFirstTimeGeneration);
    }

    /**
     * Tracker quand le QR code est scanné
     */
    public void trackQRCodeScanned() {
        Bundle params = new Bundle();
        params.putLong("qr_scanned_timestamp", System.currentTimeMillis());

        mFirebaseAnalytics.logEvent("qr_code_scanned", params);
        Log.d(TAG, "QR Code scanned successfully");
    }

    /**
     * Tracker la visualisation de slide
     */
    public void trackSlideViewed(int slideNumber, String slideName) {
        // Stored on the instance so the time this slide became visible is kept after the call
        // returns.
        slideStartTime = System.currentTimeMillis();
        Bundle params = new Bundle();
        params.putInt("slide_number", slideNumber);
        params.putString("slide_name", slideName);
        // Offset of this slide from the onboarding start. Example: start 1000, slide shown at 6000
        // gives 5000 ms.
        params.putLong("time_since_start", slideStartTime - onboardingStartTime);

        mFirebaseAnalytics.logEvent("slide_viewed", params);
        Log.d(TAG, "Slide viewed: " + slideNumber + " (" + slideName + ")");
    }
}
