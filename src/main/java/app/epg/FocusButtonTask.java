/*
 * Requests focus for one MaterialButton; mode 0 always does, any other mode only while the button
 * is shown.
 */
package app.epg;

import android.view.View;

import com.google.android.material.button.MaterialButton;
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity;

/**
 * Donne le focus au bouton (hors mode 0 : seulement s'il est affiché).
 */
public final class FocusButtonTask implements Runnable {

    public final int mode;
    public final MaterialButton button;

    public FocusButtonTask(MaterialButton materialButton, int mode) {
        this.mode = mode;
        this.button = materialButton;
    }

    @Override // java.lang.Runnable
    public final void run() {
        View view = button;
        switch (mode) {
            case 0:
                view.requestFocus();
                return;
            default:
                int flag = CustomGroupManagementActivity.FLAG_NONE;
                // isShown requires the view and all its ancestors to be visible and attached, so a
                // hidden button never takes focus here.
                if (view.isShown()) {
                    view.requestFocus();
                    return;
                }
                return;
        }
    }
}
