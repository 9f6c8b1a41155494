/*
 * Handles a click in a single-choice preference dialog. It stores the chosen option string in
 * SharedPreferences and refreshes the summary label, with mode selecting the setting. Mode 0 saves
 * the default search filter. Mode 1 saves the time format and also mirrors it into the "IPTVPrefs"
 * file. Any other mode saves the startup screen and marks the clicked row as checked in the
 * dialog's list.
 */
package app.epg;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.dialog.AppDialog;
import app.util.AppUtils;
import com.albevo.wave_iptv.PreferencesFragment;

public final class PreferenceChoiceListener implements DialogInterface.OnClickListener {
    public final PreferencesFragment fragment;
    /**
     * Looked up by the clicked index, so its order must match the choices the dialog shows; an
     * index past its end throws.
     */
    public final String[] options;
    public final SharedPreferences prefs;

    public final TextView summaryView;

    public final int mode;

    public PreferenceChoiceListener(PreferencesFragment fragment, String[] options,
            SharedPreferences prefs, TextView summaryView, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.options = options;
        this.prefs = prefs;
        this.summaryView = summaryView;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            case 0 -> {
                PreferencesFragment fragment = this.fragment;
                String[] options = this.options;
                SharedPreferences prefs = this.prefs;
                TextView summaryView = this.summaryView;

                String filter = options[which];
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so the label below already sees the new value.
                prefs.edit().putString("default_search_filter", filter).apply();
                String label = fragment.getSearchFilterLabel(filter);
                summaryView.setText(label);
            }
            case 1 -> {
                Fragment fragment = this.fragment;
                String[] options = this.options;
                SharedPreferences prefs = this.prefs;
                TextView summaryView = this.summaryView;

                String filter = options[which];
                prefs.edit().putString("time_format_preference", filter).apply();
                Context context = fragment.requireContext();
                if (context != null) {
                    // The same key is written a second time into the "IPTVPrefs" file, so code
                    // reading either preference store finds the same choice.
                    context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit()
                            .putString("time_format_preference", filter)
                            .apply();
                }
                // This label comes from AppUtils given only the context, not from the chosen value
                // directly.
                String label = AppUtils.getTimeFormatLabel(fragment.requireContext());
                summaryView.setText(label);
            }
            default -> {
                PreferencesFragment fragment = this.fragment;
                String[] options = this.options;
                SharedPreferences prefs = this.prefs;
                TextView summaryView = this.summaryView;

                String filter = options[which];
                prefs.edit().putString("startup_screen", filter).apply();
                ((AppDialog) dialog).controller.listView.setItemChecked(which, true);
                String label = fragment.getStartupScreenLabel(filter);
                summaryView.setText(label);
            }
        }
    }
}
