package com.albevo.wave_iptv.onboarding;

import android.app.Dialog;
import android.widget.EditText;

import com.albevo.wave_iptv.R;

import org.robolectric.shadows.ShadowDialog;

/**
 * The end of an onboarding load, as the user takes it: the playlist's name dialog (Cancel keeps
 * the name; Rename with [name] when a test set it), then a new user's content summary (OK). The
 * tests and helpers that wait for the onboarding's next screen or result call it on each turn.
 */
public final class OnboardingEnd {
    /** The name typed in the next name dialog (then cleared); null: Cancel. */
    public static String name;
    /** The name dialog last answered: Rename closes it once the name is stored, so it is pressed once. */
    static Dialog answered;

    public static void dialogs() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing() || d == answered) return;
        if (d.findViewById(R.id.btnConfirmRename) != null) {
            answered = d;
            if (name == null) {
                d.findViewById(R.id.btnCancelRename).performClick();
                return;
            }
            ((EditText) d.findViewById(R.id.etRenamePlaylistName)).setText(name);
            name = null;
            d.findViewById(R.id.btnConfirmRename).performClick();
        } else if (d.findViewById(R.id.btnSummaryOk) != null) {
            d.findViewById(R.id.btnSummaryOk).performClick();
        }
    }
}
