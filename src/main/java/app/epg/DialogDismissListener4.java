/*
 * Runs a follow-up action when a dialog closes, with kind choosing the branch and the four Object
 * fields cast to different types in each branch. Kinds 0 and 2 queue a FocusRequestRunnable for
 * the preferences or theme fragment, and kind 1 restores focus settings on the player's controls.
 * Any other kind calls hideKeyboard on two text fields and runs a TaskRunnable on the activity.
 * The second constructor fixes kind at 3, which lands in that last branch.
 */
package app.epg;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;
import com.albevo.wave_iptv.theme.ThemeStudioFragment;

import app.theme.ChoiceItem;
import app.theme.SelectionCallback;

/**
 * Écouteur de fermeture des boîtes de dialogue (préférences, lecteur TV, thème, saisie).
 */
public final class DialogDismissListener4 implements DialogInterface.OnDismissListener {
    public final int kind;
    public final Object target;
    public final Object view;
    public final Object payload;
    public final Object host;

    public DialogDismissListener4(int kind, Object target, Object view, Object payload, Object host) {
        this.kind = kind;
        this.target = target;
        this.view = view;
        this.payload = payload;
        this.host = host;
    }

    public DialogDismissListener4(EditText target, EditText payload, FragmentActivity host, View view) {
        kind = 3;
        this.target = target;
        this.payload = payload;
        this.host = host;
        this.view = view;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (kind) {
            case 0:
                // A fragment that is no longer added skips the refocus, so no work is queued for
                // its views.
                if (((PreferencesFragment) target).isAdded()) {
                    final ChoiceItem[] finalItems3 = (ChoiceItem[]) payload;
                    final SelectionCallback finalCallback2 = (SelectionCallback) host;
                    final View container = (View) view;
                    // View.post puts the refocus on the view's message queue instead of running it
                    // inside the dismiss callback. The last argument picks the
                    // FocusRequestRunnable variant: 0 here, 1 for the theme case.
                    container.post(new FocusRequestRunnable(container, finalItems3, finalCallback2, 0));
                }
                break;
            case 1:
                VideoPlayerActivity_TV videoPlayerActivity = (VideoPlayerActivity_TV) target;
                if (videoPlayerActivity.controlsRoot != null) {
                    // Here view, payload and host are one-element arrays holding the descendant
                    // focusability, focusable and focusable-in-touch-mode values to put back.
                    videoPlayerActivity.controlsRoot.setDescendantFocusability(((int[]) view)[0]);
                    videoPlayerActivity.controlsRoot.setFocusable(((boolean[]) payload)[0]);
                    videoPlayerActivity.controlsRoot.setFocusableInTouchMode(((boolean[]) host)[0]);
                }
                break;
            case 2:
                if (((ThemeStudioFragment) target).isAdded()) {
                    final ChoiceItem[] finalItems2 = (ChoiceItem[]) payload;
                    final SelectionCallback finalCallback = (SelectionCallback) host;
                    final View container_2 = (View) view;
                    container_2.post(new FocusRequestRunnable(container_2, finalItems2, finalCallback, 1));
                }
                break;
            default:
                app.dialog.GroupEntityCreator.hideKeyboard((EditText) target);
                app.dialog.GroupEntityCreator.hideKeyboard((EditText) payload);

                FragmentActivity activity = (FragmentActivity) host;
                // A finishing or destroyed activity gets no UI task, so nothing touches its views
                // after teardown.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    final View container_3 = (View) view;
                    activity.runOnUiThread(new TaskRunnable(activity, container_3, 25));
                }
                break;
        }
    }
}
