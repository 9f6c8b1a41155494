/*
 * Dismiss listener for Theme Studio dialogs. When a dialog closes, it posts a ViewActionRunnable
 * with code 6 onto the stored view. The post happens only when the view is not null and the
 * fragment is still added, so nothing touches a view of a detached fragment. Both switch branches
 * behave the same, so the action code does not change the outcome.
 */
package app.theme;

import android.content.DialogInterface;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.albevo.wave_iptv.theme.ThemeStudioFragment;

import app.epg.ViewActionRunnable;

public final class ThemeDialogDismissListener implements DialogInterface.OnDismissListener {
    public final int action;
    public final ThemeStudioFragment fragment;
    public final View view;

    public ThemeDialogDismissListener(ThemeStudioFragment themeStudioFragment, View view, int i) {
        this.action = i;
        this.fragment = themeStudioFragment;
        this.view = view;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (this.action) {
            case 0:
                Fragment fragment = this.fragment;
                View view = this.view;
                if (view != null && fragment.isAdded()) {
                    view.post(new ViewActionRunnable(view, 6));
                    break;
                }
                break;
            default:
                Fragment fragment2 = this.fragment;
                View viewZero = this.view;
                if (viewZero != null) {
                    if (fragment2.isAdded()) {
                        viewZero.post(new ViewActionRunnable(viewZero, 6));
                    }
                } else {
                    fragment2.getClass();
                }

                break;
        }
    }
}
