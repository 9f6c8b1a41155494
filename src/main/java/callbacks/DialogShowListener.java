package callbacks;

import android.content.DialogInterface;
import android.view.View;

import com.albevo.wave_iptv.onboarding.AppIntroActivity;

/**
 * Shown stop-loading confirmation (kind 14): the screen behind stops taking focus (the dismiss
 * listener gives it back) and the confirm button gets it.
 */
public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final AppIntroActivity activity;
    public final View button;
    public final int kind;

    public DialogShowListener(AppIntroActivity activity, View button, int kind) {
        this.activity = activity;
        this.button = button;
        this.kind = kind;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        View content = activity.findViewById(android.R.id.content);
        if (content != null) {
            AppIntroActivity.setFocusableRecursive(content, false);
        }
        button.requestFocus();
    }
}
