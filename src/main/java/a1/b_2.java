package a1;

import android.app.Activity;

import androidx.activity.result.ActivityResultCallback;

import com.albevo.wave_iptv.AddEditProfileActivity;

/**
 * Activity results of the profile screens, picked by kind: 24 AddEditProfileActivity's onboarding
 * of a profile it just created; the profile exists either way, so the screen closes with RESULT_OK
 * for the caller to reload its profiles.
 */
public final class b_2 implements ActivityResultCallback<Object> {
    public final Object target;
    public final int kind;

    public b_2(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onActivityResult(Object result) {
        if (kind != 24) throw new IllegalStateException("Unknown kind " + kind);
        AddEditProfileActivity activity = (AddEditProfileActivity) target;
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
