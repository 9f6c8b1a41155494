/*
 * Runs one of several dialog set-ups when a dialog is shown, picked by mode. owner, first and
 * second are untyped slots that each mode casts to its own types, so a constructor's arguments
 * must match the casts of the mode it sets. Modes 0 and 1 size the window and focus a button, and
 * modes 2 and 5 attach a positive-button click listener. Mode 3 scrolls a list to the selected
 * option, and mode 4 defers a focus step. Mode 9 styles buttons, and every other mode widens the
 * window and posts a list runnable.
 */
package app.epg;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.customgroups.TrialFocusRunnable;
import app.dialog.AppDialog;
import app.onboarding.tasks.PlaylistLoadRunnable;
import com.albevo.wave_iptv.ContentMoreInfoActivity;
import com.albevo.wave_iptv.ZalriRixFragment;
import com.albevo.wave_iptv.PlaylistSettingsFragment;
import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wave_iptv.zalririx.ZalriRixSettingsFragment;
import com.albevo.wave_iptv.ui.activities.PremiumTrialPresentationActivity;

import java.util.ArrayList;

public final class DialogShowHandler implements DialogInterface.OnShowListener {
    // Selects which dialog's show behaviour runs
    public final int mode;
    /**
     * Each mode casts owner, first and second differently; for example, mode 0 expects an
     * activity, a Dialog and a Button.
     */
    public final Object owner;
    public final Object first;
    public final Object second;

    @Override // android.content.DialogInterface.OnShowListener
    public final void onShow(DialogInterface dialogInterface) {
        switch (this.mode) {
            case 9:
                // Custom group dialogs: buttons get the screen's action style once they exist.
                ((com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity) this.first)
                        .styleDialogButtons((androidx.appcompat.app.AlertDialog) this.owner);
                return;
            case 0:
                ContentMoreInfoActivity contentMoreInfoActivity = (ContentMoreInfoActivity) this.owner;
                Dialog dialog = (Dialog) this.first;
                Button button = (Button) this.second;
                int sharedValue = ContentMoreInfoActivity.NO_TAB;
                contentMoreInfoActivity.getClass();
                if (dialog.getWindow() != null) {
                    // Width is 78% of the screen, truncated by the int cast, so 1920 px gives
                    // 1497; -2 is ViewGroup.LayoutParams.WRAP_CONTENT for the height.
                    dialog.getWindow().setLayout((int) (contentMoreInfoActivity.getResources().getDisplayMetrics().widthPixels * 0.78f), -2);
                }
                // Mode 0 tolerates a null button and then only resizes.
                if (button != null) {
                    button.requestFocus();
                    return;
                }
                return;
            case 1:
                ZalriRixFragment zalriRixFragment = (ZalriRixFragment) this.owner;
                Dialog dialog2 = (Dialog) this.first;
                Button button2 = (Button) this.second;
                zalriRixFragment.getClass();
                Window window = dialog2.getWindow();
                if (window != null) {
                    window.setLayout((int) (zalriRixFragment.getResources().getDisplayMetrics().widthPixels * 0.78f), -2);
                }
                // Unlike mode 0, mode 1 needs a non-null button here.
                button2.requestFocus();
                return;
            case 2:
                PlaylistSettingsFragment playlistSettingsFragment = (PlaylistSettingsFragment) this.owner;
                EditText editText = (EditText) this.first;
                Context context = (Context) this.second;
                playlistSettingsFragment.getClass();
                AppDialog appDialog = (AppDialog) dialogInterface;
                // -1 is the value of DialogInterface.BUTTON_POSITIVE; when the dialog has no such
                // button, nothing is attached.
                View positiveButton = appDialog.getButton(-1);
                if (positiveButton != null) {
                    positiveButton.setOnClickListener(new EpgActionClickListener(4, playlistSettingsFragment, editText, context, appDialog));
                    return;
                }
                return;
            case 3:
                // Finds the selected option's index in the options array, ignoring case, and hands
                // it to revealItemAt for the list.
                int indexOfIgnoreCase = PreferencesFragment.indexOfIgnoreCase((String) this.second, (String[]) this.first);
                PreferencesFragment.revealItemAt((RecyclerView) this.owner, indexOfIgnoreCase);
                return;
            case 4:
                int startPage = PremiumTrialPresentationActivity.START_PAGE;
                View view = (View) this.owner;
                view.setFocusable(true);
                view.setFocusableInTouchMode(true);
                // The view is made focusable first, and the runnable is posted so it runs after
                // this callback returns; it gets second, then first.
                view.post(new TrialFocusRunnable((Button) this.second, (Button) this.first, 0));
                return;
            case 5:
                ZalriRixSettingsFragment zalriRixSettingsFragment = (ZalriRixSettingsFragment) this.owner;
                ArrayList arrayList = (ArrayList) this.first;
                zalriRixSettingsFragment.getClass();
                // As in mode 2, the positive button's listener is attached only if the button
                // exists; the list post below runs either way when a list is given.
                View settingsButton = ((AppDialog) dialogInterface).getButton(-1);
                if (settingsButton != null) {
                    settingsButton.setOnClickListener(new ClickDispatcher3(zalriRixSettingsFragment, arrayList, dialogInterface, 15));
                }
                RecyclerView recyclerView2 = (RecyclerView) this.second;
                if (recyclerView2 != null) {
                    recyclerView2.post(new RecyclerPostRunnable(recyclerView2, 18));
                    return;
                }
                return;
            default:
                // The dialog is read from the first array slot at show time, and a null slot or
                // window skips the resize.
                AppDialog[] appDialogArr = (AppDialog[]) this.owner;
                RecyclerView recyclerView3 = (RecyclerView) this.first;
                ChoiceAdapter choiceAdapter = (ChoiceAdapter) this.second;
                try {
                    if (appDialogArr[0] != null && appDialogArr[0].getWindow() != null) {
                        // -1 is MATCH_PARENT, so the dialog spans the full width with wrapping
                        // height.
                        appDialogArr[0].getWindow().setLayout(-1, -2);
                    }
                    // FOCUS_AFTER_DESCENDANTS lets child rows take focus before the list itself.
                    recyclerView3.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                    recyclerView3.setFocusable(true);
                    recyclerView3.setFocusableInTouchMode(true);
                    recyclerView3.post(new PlaylistLoadRunnable(choiceAdapter, recyclerView3, 10));
                    return;
                } catch (Exception ignored) {
                    return;
                }
        }
    }

    /**
     * Mode 4: button goes to second and button2 to first, so the runnable receives them back in
     * argument order.
     */
    public DialogShowHandler(View view, Button button, Button button2) {
        this.mode = 4;
        this.owner = view;
        this.first = button2;
        this.second = button;
    }

    /**
     * General form: the argument order is owner, first, second, then the mode.
     */
    public DialogShowHandler(Object owner, Object first, Object second, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.first = first;
        this.second = second;
    }

    /**
     * Mode 3: the list is the owner, with the options and the selected value kept for the index
     * lookup at show time.
     */
    public DialogShowHandler(PreferencesFragment preferencesFragment, RecyclerView recyclerView, String[] options, String selected) {
        this.mode = 3;
        this.owner = recyclerView;
        this.first = options;
        this.second = selected;
    }
}
