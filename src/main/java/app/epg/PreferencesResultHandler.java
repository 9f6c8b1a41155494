/*
 * Callback class for PreferencesFragment that serves as an activity-result callback, a
 * profile-lock listener and a boolean callback. As a result callback, kind 0 passes the picked Uri
 * to handleRestoreUri. Other kinds refresh the theme, selector and theme studio labels when a
 * theme screen returns. onResult forwards the flag to applyPendingProfiles with null for the other
 * two arguments.
 */
package app.epg;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.albevo.wave_iptv.PreferencesFragment;

import profile.ProfileLockListener;

public final class PreferencesResultHandler implements androidx.activity.result.ActivityResultCallback<Object>, ProfileLockListener, BooleanCallback {
    public final int kind;
    public final PreferencesFragment fragment;

    public PreferencesResultHandler(PreferencesFragment preferencesFragment, int kind) {
        this.kind = kind;
        this.fragment = preferencesFragment;
    }

    @Override
    public final void onActivityResult(Object obj) {
        switch (this.kind) {
            case 0:
                this.fragment.handleRestoreUri((Uri) obj);
                break;
            default:
                androidx.activity.result.ActivityResult activityResultData = (androidx.activity.result.ActivityResult) obj;
                PreferencesFragment preferencesFragment = this.fragment;
                // Labels are refreshed only while attached, whatever the result code.
                if (preferencesFragment.isAdded()) {
                    preferencesFragment.updateThemeLabel();
                    preferencesFragment.updateSelectorLabel();
                    preferencesFragment.updateThemeStudioLabel();
                    // Only on RESULT_OK whose data carries the studio focus target, a
                    // ViewActionRunnable (kind 6) is posted on the theme studio row so it runs
                    // after this callback.
                    if (activityResultData.getResultCode() == -1) {
                        Intent intent = activityResultData.getData();
                        if (intent != null && "studio".equals(intent.getStringExtra("extra_return_focus_target"))) {
                            View view = preferencesFragment.themeStudioLayout;
                            if (view != null) {
                                view.post(new ViewActionRunnable(view, 6));
                            }
                        }
                    }
                }
                break;
        }
    }

    @Override
    public final void onResult(boolean enabled) {
        this.fragment.applyPendingProfiles(enabled, null, null);
    }
}
