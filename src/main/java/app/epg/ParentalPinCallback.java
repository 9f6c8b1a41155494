/*
 * Receives the outcomes of the parental PIN dialog for the group visibility screen. The button
 * callback marks parental access as unlocked, updates the button, shows a toast and runs the given
 * task. onPinResult branches on the result's ordinal. Ordinal 1 runs the response and opens the
 * create-PIN dialog. Ordinals 2 and 3 report an inactive or incorrect PIN, and other values show a
 * generic error. In those error cases the button is re-enabled after the toast.
 */
package app.epg;

import android.widget.Button;
import android.widget.EditText;

import com.albevo.wave_iptv.GroupVisibilityListFragment;
import com.albevo.wave_iptv.R;

import app.dialog.GroupEntityCreator;
import app.session.PinCheckResult;
import app.util.AppUtils;
import obrafen.ui.ButtonClickListener;
import obrafen.ui.PinCancelListener;

public final class ParentalPinCallback implements ButtonClickListener, PinCancelListener
{
    public final GroupVisibilityListFragment fragment;
    public ParentalPinCallback(GroupVisibilityListFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onButtonClick(TaskRunnable runnable, Button dialogView)
    {
        GroupVisibilityListFragment fragment = this.fragment;
        fragment.parentalUnlocked = true;
        fragment.updateParentalButton();
        AppUtils.makeCustomToast(fragment.requireContext(), fragment.getString(R.string.toast_parental_access_granted), 0).show();
        runnable.run();
    }

    @Override
    public void onPinResult(PinCheckResult result, BackgroundTask response, Button pinInput, EditText pin)
    {
        String message;
        int flag;
        GroupVisibilityListFragment fragment = this.fragment;
        // The branches depend on the declaration order of the PinCheckResult constants, so
        // reordering that enum changes which branch runs.
        switch (result.ordinal())
        {
            case 1:
                response.run();
                // GroupVisibilityTask with kind 7 is passed with the fragment into the create-PIN
                // dialog's callback.
                GroupVisibilityTask continuation = new GroupVisibilityTask(fragment, 7);
                GroupEntityCreator.showCreatePinDialog(fragment.requireActivity(), fragment.getString(R.string.dialog_create_pin_title),
                    fragment.getString(R.string.dialog_parental_create_message), fragment.getString(R.string.dialog_create_pin_button),
                    new androidx.media3.exoplayer.analytics.a_2(fragment, continuation, 23), null);
                return;
            case 2:
                flag = 1;
                message = fragment.getString(R.string.error_pin_inactive);
                break;
            case 3:
                // Only an incorrect PIN marks the input field with an error, and it is also the
                // only case that passes 0 to makeCustomToast instead of 1.
                pin.setError(fragment.getString(R.string.error_pin_incorrect));
                flag = 0;
                message = fragment.getString(R.string.error_pin_incorrect);
                break;
            default:
                flag = 1;
                message = fragment.getString(R.string.error_pin_generic);
                break;
        }
        AppUtils.makeCustomToast(fragment.requireContext(), message, flag).show();
        pinInput.setEnabled(true);
    }
}
