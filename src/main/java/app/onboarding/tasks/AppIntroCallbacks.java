/*
 * Gathers several callback interfaces for the intro screen into one class. Each instance holds the
 * activity and a kind number, and only accept and run branch on that kind. Every callback ends by
 * posting its work to the activity through runOnUiThread, so the UI update happens on the main
 * thread whichever thread delivers the callback. The work is wrapped in an AppIntroTask,
 * TaskRunnable or ContentSummaryTask step.
 */
package app.onboarding.tasks;

import android.net.Uri;
import android.util.Log;

import androidx.activity.result.ActivityResultCallback;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import app.epg.TaskRunnable;

public final class AppIntroCallbacks implements ActivityResultCallback, OnSuccessListener, OnFailureListener, io.reactivex.rxjava3.functions.Consumer<Object>, Runnable, com.albevo.wave_iptv.adapters.AvatarAdapter.OnAvatarSelectedListener {
    public final int kind;

    public final AppIntroActivity activity;

    public AppIntroCallbacks(AppIntroActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void accept(Object o) {
        final AppIntroActivity activity = this.activity;
        final int kind = this.kind;
        // The Rx consumer acts as an error handler. The value is cast to Throwable, so any other
        // argument type fails with ClassCastException.
        final java.lang.Throwable error = (java.lang.Throwable) o;
        switch (kind) {
            case 5:
                Log.e("AppIntroActivity", "Erreur lors de l'affichage du dialogue de résumé", error);
                // Kind 5 recovers from a failed summary dialog by running intro step 13, which
                // moves to the next screen. Every other kind runs step 1, which completes
                // onboarding and opens the films screen.
                activity.runOnUiThread(new AppIntroTask(activity, 13));
                break;
            default:
                Log.e("AppIntroActivity", "Erreur lors de l'analyse du contenu de la DB", error);
                activity.runOnUiThread(new AppIntroTask(activity, 1));
                break;
        }
    }

    @Override
    public void onAvatarSelected(int index) {
        // The avatar picker's callback only stores the selected avatar.
        activity.selectedAvatarIndex = index;
    }

    @Override
    public void onActivityResult(Object o) {
        final Uri uri = (Uri) o;
        activity.handleRestoreResult(uri);
    }

    @Override
    public void onFailure(java.lang.Exception e) {
        activity.runOnUiThread(new TaskRunnable(activity, e, 28));
    }

    @Override
    public void onSuccess(Object o) {
        // The success value must be a Long. It is passed unchanged to TaskRunnable step 29, while
        // failures go to step 28.
        final java.lang.Long result = (java.lang.Long) o;
        activity.runOnUiThread(new TaskRunnable(activity, result, 29));
    }

    @Override
    public void run() {
        final AppIntroActivity activity = this.activity;
        switch (kind) {
            case 4:
                // countContent runs on whichever thread calls run, and only the resulting counts
                // cross to the UI thread. Kind 4 shows them through summary variant 0, and other
                // kinds through variant 1.
                ContentCounts earlyStats = activity.countContent();
                Log.d("AppIntroActivity", "Dialog stats - Films: " + earlyStats.filmCount + ", Séries: " + earlyStats.seriesCount + ", Chaînes TV: " + earlyStats.channelCount);
                activity.runOnUiThread(new ContentSummaryTask(activity, earlyStats, 0));
                break;
            default:
                ContentCounts stats = activity.countContent();
                Log.d("AppIntroActivity", "Contenu détecté - Films: " + stats.filmCount + ", Séries: " + stats.seriesCount + ", Chaînes TV: " + stats.channelCount);
                activity.runOnUiThread(new ContentSummaryTask(activity, stats, 1));
                break;
        }

    }
}
