/*
 * Time-picker callback for playlist settings. It saves the chosen time into a shared StateHolder
 * and echoes it in a label.
 */
package app.epg;

import android.app.TimePickerDialog;
import android.widget.TextView;
import android.widget.TimePicker;

import com.albevo.wave_iptv.PlaylistSettingsFragment;

import java.util.Locale;

public final class TimePickerListener implements TimePickerDialog.OnTimeSetListener {
    public final PlaylistSettingsFragment fragment;
    public final StateHolder timeHolder;
    public final TextView label;

    public TimePickerListener(PlaylistSettingsFragment fragment, StateHolder timeHolder, TextView label) {
        this.fragment = fragment;
        this.timeHolder = timeHolder;
        this.label = label;
    }

    @Override
    public final void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // getClass() throws NullPointerException here if the fragment reference is null.
        fragment.getClass();
        StateHolder holder = timeHolder;
        // The holder stores the hour in first and the minute in second, in the 24-hour range that
        // the picker reports.
        holder.first = hourOfDay;
        holder.second = minute;
        // Both parts are zero-padded to two digits, so 7 and 5 become "07:05" (digits follow the
        // default locale).
        String formatted = String.format(Locale.getDefault(), "%02d:%02d", Integer.valueOf(hourOfDay), Integer.valueOf(minute));
        label.setText(formatted);
    }
}
