package a1;

import android.app.Activity;

import androidx.activity.result.ActivityResultCallback;

import com.albevo.wave_iptv.AddEditProfileActivity;

/**
 * Activity results of the profile screens, picked by kind: 24 AddEditProfileActivity's onboarding
 * of a profile it just created. When the onboarding stored the profile's playlist and made it
 * active (RESULT_OK), the screen closes with result 2, for which the profile screen loads that
 * playlist's content (ProfileSelectionActivity.onActivityResult); else the profile exists without
 * a playlist, and RESULT_OK has the caller reload its profiles.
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
        boolean playlistAdded = ((androidx.activity.result.ActivityResult) result).getResultCode() == Activity.RESULT_OK;
        activity.setResult(playlistAdded ? 2 : Activity.RESULT_OK);
        activity.finish();
    }
}
