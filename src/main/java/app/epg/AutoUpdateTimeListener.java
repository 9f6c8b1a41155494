/*
 * Takes the time picked in a TimePickerDialog, shows it on the fragment's auto-update time view,
 * saves hour and minute to the "IPTVPrefs" preferences, and asks the fragment to refresh its
 * schedule when auto-update is on.
 */
package app.epg;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TimePicker;

import com.albevo.wave_iptv.PlaylistGeneralFragment;
import com.albevo.wave_iptv.R;

import java.util.Locale;

/**
 * Listener appelé lorsqu'une heure est sélectionnée
 */
public final class AutoUpdateTimeListener implements TimePickerDialog.OnTimeSetListener {

    public final PlaylistGeneralFragment fragment;

    public AutoUpdateTimeListener(PlaylistGeneralFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

        // If the time view is null, the picked time is neither shown nor saved.
        if (fragment.autoUpdateTimeView != null) {

            // The text comes from the text_02d02d string resource, formatted with the default
            // locale.
            String time = String.format(
                    Locale.getDefault(),
                    fragment.getString(R.string.text_02d02d),
                    hourOfDay,
                    minute
            );

            fragment.autoUpdateTimeView.setText(time);

            SharedPreferences prefs =
                    fragment.requireContext()
                            .getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = prefs.edit();

            editor.putInt("auto_update_hour", hourOfDay);
            editor.putInt("auto_update_minute", minute);

            // apply() writes both ints asynchronously in one edit.
            editor.apply();

            // With the switch off or missing, the new time is stored but not applied.
            if (fragment.autoUpdateSwitch != null &&
                    fragment.autoUpdateSwitch.isChecked()) {

                fragment.refreshAutoUpdateTime();
            }
        }
    }
}
