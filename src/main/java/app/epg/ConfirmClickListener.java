/*
 * Handles the confirm button of three dialogs, and the constructor used fixes mode, which decides
 * how the shared fields are read. Mode 0 renames a channel entry, redraws its row and persists the
 * title on the fragment's executor. Mode 1 parses a number, checks it against 1..maxValue and
 * saves it under a key picked by the callback's own mode. Mode 2 passes a switch state to the
 * player and the preferences. A successful path dismisses the dialog, while empty or invalid input
 * shows a toast and keeps it open.
 */
package app.epg;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import app.zalririx.SettingsToggleCallback;
import app.util.AppUtils;

import com.google.android.material.textfield.TextInputEditText;
import com.albevo.wave_iptv.ChannelVisibilityListFragment;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.zalririx.ZalriRixSettingsFragment;

import app.dialog.AppDialog;

/**
 * ChannelVisibilityListFragment: validate and persist a new channel name.
 * <br>
 * ZalriRixSettingsFragment: validate and persist a numeric setting.
 */
public final class ConfirmClickListener implements View.OnClickListener {
    /**
     * mode 0 renames a channel entry; mode 1 stores a numeric ZalriRix setting. The meaning of
     * target and maxValue depends on it.
     */
    public final int mode;
    /**
     * Holds the ChannelEntry in mode 0, the SettingsToggleCallback in mode 1 and the Switch in
     * mode 2, and onClick casts it by mode.
     */
    public final Object target;
    public final EditText input;
    /**
     * Row position of the entry in mode 0, largest accepted number in mode 1, and the kind
     * argument in mode 2.
     */
    public final int maxValue;
    public final AppDialog dialog;
    public final Fragment fragment;
    public ConfirmClickListener(ChannelVisibilityListFragment fragment, TextInputEditText input, AppDialog dialog, ChannelEntry entry, int position) {
        this.mode=0;
        this.fragment = fragment;

        this.input = input;
        this.dialog = dialog;
        this.target = entry;
        this.maxValue = position;
    }

    public ConfirmClickListener(ZalriRixSettingsFragment fragment, EditText input,
     final int max,SettingsToggleCallback callback, AppDialog dialog) {
        this.mode=1;
        this.fragment = fragment;

        this.input = input;
 this.maxValue=max;
this.target=callback;
this.dialog=dialog;
    }
    @Override
    public void onClick(View v) {
        final EditText input;
		ChannelVisibilityListFragment fragment1;
        ZalriRixSettingsFragment fragment2;
        // Mode 2 is handled before the switch because the switch's default branch treats every
        // mode other than 0 as the numeric settings dialog.
        if (this.mode == 2) {
            // Passthrough dialog: keeps the switch's state for the player and in the preferences.
            boolean enabled = ((android.widget.Switch) target).isChecked();
            activity.passthroughEnabled = enabled;
            app.util.AppPreferences.getInstance(activity).setAudioPassthroughEnabled(enabled);
            dialog.dismiss();
            return;
        }
        switch (this.mode) {
        case 0:
  fragment1=(ChannelVisibilityListFragment)fragment;
        input = (TextInputEditText)this.input;
        AppDialog dialog =this.dialog;

        if (input == null) {
            dialog.dismiss();
            return;
        }

        String newName = input.getText() != null ? input.getText().toString().trim() : "";
        if (TextUtils.isEmpty(newName)) {
            // Returning without dismissing keeps the dialog open. A name made only of spaces is
            // empty after trim and also ends here.
            AppUtils.makeToast(fragment1.requireContext(), R.string.toast_channel_name_empty,0)
                    .show();
            return;
        }

        ChannelEntry target = (ChannelEntry)this.target;
        String oldName = target.displayName;
        // An unchanged name closes the dialog without touching the adapter or storage.
        if (newName.equals(oldName)) {
            dialog.dismiss();
            return;
        }

        // The entry is changed in place before notifyItemChanged, so the rebind of that row
        // already shows the new name.
        target.displayName = newName;
        fragment1.adapter.notifyItemChanged(this.maxValue);

        // Clear the help highlight
        fragment1.clearHelpHighlight();

        final String title = newName;
        fragment1.executor.execute(() ->fragment1.persistCustomTitle(target, title));
                // Hide the keyboard
        fragment1.hideKeyboard(input);

        dialog.dismiss();
        break;
        default: fragment2=(ZalriRixSettingsFragment)fragment;
input =this.input;
       
        // Get current text and validate
        String inputText = (input != null && input.getText() != null) ? input.getText().toString().trim() : "";
        
        if (TextUtils.isEmpty(inputText)) {
           fragment2.showInvalidValueToast(this.maxValue);
            return;
        }
        
        int newValue;
        try {
            // parseInt rejects text such as "12a" and numbers beyond int range such as
            // "9999999999", and both end in the invalid-value toast.
            newValue = Integer.parseInt(inputText);
        } catch (NumberFormatException e) {
       fragment2.showInvalidValueToast(this.maxValue);
            return;
        }
        
        // Validate: must be between 1 and maxValue
        if (newValue < 1 || newValue > maxValue) {
            // With maxValue 20, "0" and "21" are rejected, while "1" and "20" are saved.
            fragment2.showInvalidValueToast(maxValue);
            return;
        }
        
        // Save the value under the key selected by the callback's mode
        SettingsToggleCallback toggleCallback = (SettingsToggleCallback) this.target;
        
        // The callback's mode picks the key. Mode 2 and any mode not listed fall to the default,
        // which stores the hero rotation time.
        switch (toggleCallback.mode) {
            case 0:
                 toggleCallback.fragment.saveIntPref(newValue,"my_wave_max_recent_releases");
            break;
            case 1:
                 toggleCallback.fragment.saveIntPref(newValue,"my_wave_hero_count");
            break;
            case 3: 
                 toggleCallback.fragment.saveIntPref(newValue,"my_wave_max_top_rated");
                break;
            case 4: 
                 toggleCallback.fragment.saveIntPref(newValue,"my_wave_max_trending");
                break;
            case 5: 
                 toggleCallback.fragment.saveIntPref(newValue,"my_wave_max_popular");
                break;
            case 6: 
                 toggleCallback.fragment.saveIntPref(newValue,"my_wave_max_last_added");
                break;
            case 7: 
                 toggleCallback.fragment.saveIntPref(newValue,"my_wave_max_upcoming");
                break;
            default:
                // Convert seconds to milliseconds for hero rotation
                long milliseconds = newValue * 1000L;
                // Multiplying by 1000L does the math in long, so 8 seconds becomes 8000 ms. Unlike
                // the saveIntPref cases, this key is written straight to prefs and followed by
                // refresh.
                toggleCallback.fragment.prefs.edit().putLong("my_wave_hero_rotation_ms", milliseconds).apply();
                toggleCallback.fragment.refresh();
                break;
        }
        
        this.dialog.dismiss();}
    }

    public com.albevo.wave_iptv.VideoPlayerActivity_TV activity;

    /**
     * Passthrough dialog: fragment and input stay null, the kind goes to maxValue and the switch
     * goes to target.
     */
    public ConfirmClickListener(com.albevo.wave_iptv.VideoPlayerActivity_TV activity, android.widget.Switch toggle, AppDialog dialog, int kind) {
        this.mode = 2;
        this.fragment = null;
        this.input = null;
        this.maxValue = kind;
        this.target = toggle;
        this.dialog = dialog;
        this.activity = activity;
    }
}
