/*
 * One class stands in for many small callbacks. The kind stored in a at construction decides what
 * each interface method does. onSuccess, onFailure, run and accept only write to the Android log,
 * with a specific tag and message for known kinds and a generic line naming the kind otherwise.
 * apply is the only method that returns a value, and nothing changes after construction, so one
 * instance can serve repeated calls.
 */
package com.google.firebase.firestore.remote;

import android.util.Log;
import android.util.Pair;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.BiFunction;
import io.reactivex.rxjava3.functions.Consumer;

/**
 * The app's small stateless callbacks, one per kind: Firebase task success/failure listeners of
 * the QR link and cloud calls, completion and error callbacks of background chains, and the
 * combiners of zipped group counts. Field {@link #a} is the kind.
 */
public final class g_2 implements OnSuccessListener<Object>, OnFailureListener, Action, Consumer<Throwable>,
        BiFunction<Object, Object, Object> {

    public final int a;

    public g_2(int kind) {
        this.a = kind;
    }

    @Override
    public void onSuccess(Object result) {
        // Unlisted kinds log a generic debug line naming the kind instead of failing.
        switch (a) {
            case 11:
                Log.d("QRConnectionFragment", "QR entry deleted from Firebase");
                break;
            case 26:
                Log.d("ConnectionMenuSlideFragment", "QR session deleted from Firebase");
                break;
            case 28:
                Log.d("ConnectionMenuSlideFragment", "QR session data reset in Firebase");
                break;
            default:
                Log.d("FirebaseTask", "Task succeeded (kind " + a + ")");
                break;
        }
    }

    @Override
    public void onFailure(Exception e) {
        // Kinds 18 and 19 share one message. Failures here are only logged, with nothing retried
        // or shown to the user.
        switch (a) {
            case 12:
                Log.e("QRConnectionFragment", "Failed to delete QR entry from Firebase", e);
                break;
            case 18:
            case 19:
                Log.w("CloudPlaylistSyncCoord", "Cloud playlist import failed", e);
                break;
            case 20:
                Log.w("CloudSyncAutoPush", "pushIfEligible() push failed", e);
                break;
            case 22:
                Log.w("AppIntroActivity", "Remote activation acknowledgement failed", e);
                break;
            case 27:
                Log.e("ConnectionMenuSlideFragment", "Failed to delete QR session from Firebase", e);
                break;
            case 29:
                Log.e("ConnectionMenuSlideFragment", "Failed to reset QR session data in Firebase", e);
                break;
            default:
                Log.w("FirebaseTask", "Task failed (kind " + a + ")", e);
                break;
        }
    }

    /** Completion of a background chain. */
    @Override
    public void run() {
        switch (a) {
            case 9:
                Log.d("M3ULoadingActivity", "Content loading chain completed");
                break;
            case 23:
                Log.d("AppIntroActivity", "Content summary prepared");
                break;
            case 24:
                Log.d("AppIntroActivity", "Background work before navigation completed");
                break;
            default:
                Log.d("BackgroundTask", "Completed (kind " + a + ")");
                break;
        }
    }

    /** Error of a background chain. */
    @Override
    public void accept(Throwable error) {
        // Only kind 10 has its own tag. Every other kind logs at error level under BackgroundTask
        // with its number.
        if (a == 10) {
            Log.e("M3ULoadingActivity", "Content loading chain failed", error);
        } else {
            Log.e("BackgroundTask", "Failed (kind " + a + ")", error);
        }
    }

    /** Combines two zipped results: kind 7 only signals that both finished, kind 8 keeps both. */
    @Override
    public Object apply(Object first, Object second) {
        // Kind 7 discards both values and returns TRUE, as a signal that both sources finished.
        // Any other kind pairs them; for example, inputs 3 and 5 under kind 8 give Pair(3, 5).
        return a == 7 ? Boolean.TRUE : Pair.create(first, second);
    }
}
