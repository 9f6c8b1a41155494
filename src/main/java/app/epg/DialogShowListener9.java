/*
 * Runs when a preferences dialog is shown and scrolls that dialog's list to the entry given by the
 * stored value, using a static helper on the preferences fragment. Both branches of the mode
 * switch take the same path, so the mode number does not change what happens.
 */
package app.epg;

import android.content.DialogInterface;

import com.albevo.wave_iptv.PreferencesFragment;

import app.dialog.AppDialog;

public final class DialogShowListener9 implements DialogInterface.OnShowListener {
    /**
     * Picks the branch in onShow; 0 takes the first case and every other value takes the default
     * case.
     */
    private final int mode;
    private final int value;
    private final PreferencesFragment fragment;

    public DialogShowListener9(PreferencesFragment fragment, int value, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.value = value;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        switch (mode) {
            case 0:
                // The cast requires that this listener is attached only to AppDialog instances;
                // any other DialogInterface throws ClassCastException here.
                AppDialog dialog = (AppDialog)dialogInterface;
                PreferencesFragment pref = this.fragment;

                // getClass() only forces a null check on the fragment; scrollDialogListToChecked is static and
                // gets the dialog and value.
                pref.getClass();
                PreferencesFragment.scrollDialogListToChecked(dialog, this.value);
                break;
            default:
                dialog = (AppDialog)dialogInterface;
                pref = this.fragment;

                pref.getClass();
                PreferencesFragment.scrollDialogListToChecked(dialog, this.value);
                break;
        }
    }
}
