/*
 * Click listener that opens a 24-hour TimePickerDialog preset to the captured hour and minute,
 * styles it through DialogStyler and shows it. The chosen time goes to an AutoUpdateTimeListener
 * built for the fragment.
 */
package app.epg;

import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.view.View;

import app.epg.TimeSetListener;
import obrafen.ui.DialogStyler;

import com.albevo.wave_iptv.PlaylistGeneralFragment;

public final class TimePickerClickListener implements View.OnClickListener
{

    public final PlaylistGeneralFragment fragment;
    public final SharedPreferences preferences;
    public final int hour;
    public final int minute;

    public TimePickerClickListener(PlaylistGeneralFragment fragment, SharedPreferences prefs, int hour, int minute)
    {
        this.fragment = fragment;
        preferences = prefs;
        this.hour = hour;
        this.minute = minute;
    }

    @Override
    public final void onClick(View v)
    {
        final PlaylistGeneralFragment owner = fragment;
        final SharedPreferences prefs = preferences;
        final int h = hour;
        final int min = minute;
        // requireContext throws when the fragment is not attached, so a click after detach fails
        // here. The true argument selects the 24-hour display.
        TimePickerDialog dlg = new TimePickerDialog(owner.requireContext(), new AutoUpdateTimeListener(owner), h, min, true);
        DialogStyler.apply(dlg, null);
        dlg.show();
    }
}
