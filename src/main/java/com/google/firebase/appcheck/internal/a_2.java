package com.google.firebase.appcheck.internal;

import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;

import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.ui.activities.SubscriptionActivity;

import java.lang.ref.WeakReference;

import app.util.AppUtils;

/**
 * The project's failure listener of the Google sign-in on the subscription screen (kind 2): the
 * screen is held weakly, and the error is shown only during initial setup.
 */
public final class a_2 implements OnFailureListener {
    public final int kind;
    public final WeakReference<?> ref;
    public final boolean showError;

    public a_2(int kind, WeakReference<?> ref, boolean showError) {
        this.kind = kind;
        this.ref = ref;
        this.showError = showError;
    }

    @Override
    public void onFailure(Exception error) {
        android.util.Log.w("SubscriptionActivity", "Google sign-in failed", error);
        SubscriptionActivity activity = (SubscriptionActivity) ref.get();
        if (showError && SubscriptionActivity.isActivityAlive(activity)) {
            AppUtils.makeCustomToast(activity, activity.getString(R.string.cloud_sync_sign_in_error_generic), Toast.LENGTH_SHORT).show();
        }
    }
}
