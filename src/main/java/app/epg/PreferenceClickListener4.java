/*
 * Handles clicks on three preference rows, chosen by mode. Each row opens a single-choice dialog
 * built from an array of display names and a parallel array of stored values, so the two must keep
 * the same length and order. Mode 0 picks the startup screen and mode 2 the default search filter;
 * both need premium and otherwise show only a message. Mode 1 picks the time format and needs only
 * an attached fragment. The value arrays, preferences and label view go to a
 * PreferenceChoiceListener, or to a ChoiceAdapter in the hand-built dialog.
 */
package app.epg;

import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wave_iptv.R;

import app.dialog.AlertBuilder;
import app.dialog.AlertBuilder;
import app.dialog.AppDialog;
import app.context.AppContext;
import obrafen.ui.DialogStyler;

public final class PreferenceClickListener4 implements View.OnClickListener {
    public final int mode;
    public final PreferencesFragment fragment;
    public final SharedPreferences preferences;
    public final TextView valueView;
    public final String currentValue;

    /**
     * General form: the mode selects which of the three pickers a click opens.
     */
    public PreferenceClickListener4(PreferencesFragment preferencesFragment, SharedPreferences sharedPreferences, TextView textView, String str, int i) {
        this.mode = i;
        this.fragment = preferencesFragment;
        this.preferences = sharedPreferences;
        this.valueView = textView;
        this.currentValue = str;
    }

    /**
     * Always uses mode 0, the startup screen picker. The string comes before the preferences here,
     * unlike in the other constructor.
     */
    public PreferenceClickListener4(PreferencesFragment preferencesFragment, String str, SharedPreferences sharedPreferences, TextView textView) {
        this.mode = 0;
        this.fragment = preferencesFragment;
        this.currentValue = str;
        this.preferences = sharedPreferences;
        this.valueView = textView;
    }

    @Override
    public final void onClick(View v) {
        switch (this.mode) {
            case 0:
                PreferencesFragment preferencesFragment = this.fragment;
                // Without premium, a message titled with the setting replaces the dialog.
                if (preferencesFragment.premiumActive) {
                    String[] displayNames = {preferencesFragment.getString(R.string.prefs_startup_screen_last), preferencesFragment.getString(R.string.prefs_startup_screen_epg), preferencesFragment.getString(R.string.prefs_startup_screen_live_player_epg), preferencesFragment.getString(R.string.prefs_startup_screen_films), preferencesFragment.getString(R.string.prefs_startup_screen_series), preferencesFragment.getString(R.string.prefs_startup_screen_my_wave), preferencesFragment.getString(R.string.prefs_startup_screen_profiles)};
                    // Index-aligned with displayNames: the checked item is the position of
                    // currentValue in this array.
                    String[] values = {"last", "epg", "live_player_epg", "films", "series", "zalririx", "profiles"};
                    AlertBuilder dialogBuilder = preferencesFragment.createDialogBuilder().setTitle(preferencesFragment.getString(R.string.prefs_startup_screen));
                    dialogBuilder.setSingleChoiceItems(displayNames, PreferencesFragment.indexOfIgnoreCase(this.currentValue, values), new PreferenceChoiceListener(preferencesFragment, values, this.preferences, this.valueView, 2));
                    // OK and Cancel get null listeners, so any effect of a choice comes from the
                    // single-choice listener.
                    PreferencesFragment.showDialog(dialogBuilder.setPositiveButton(android.R.string.ok, null).setNegativeButton(android.R.string.cancel, null), null);
                } else {
                    preferencesFragment.showMessage(preferencesFragment.getString(R.string.prefs_startup_screen));
                }
                return;
            case 1:
                PreferencesFragment preferencesFragment2 = this.fragment;
                // Skips the dialog quietly when the fragment is not attached, since getString
                // needs a context.
                if (preferencesFragment2.isAdded()) {
                    String[] displayNames2 = {preferencesFragment2.getString(R.string.prefs_time_format_system), preferencesFragment2.getString(R.string.prefs_time_format_12h), preferencesFragment2.getString(R.string.prefs_time_format_24h)};
                    String[] values2 = {"system", "12h", "24h"};
                    // Math.max(0, ...) turns any negative index into 0. For example, -1 preselects
                    // "system".
                    preferencesFragment2.showChoiceDialog(R.string.prefs_time_format, displayNames2, Math.max(0, PreferencesFragment.indexOfIgnoreCase(this.currentValue, values2)), new PreferenceChoiceListener(preferencesFragment2, values2, this.preferences, this.valueView, 1));
                }
                return;
            default:
                PreferencesFragment preferencesFragment3 = this.fragment;
                // Mode 2 branches on attachment, but both paths need premium.
                if (preferencesFragment3.premiumActive) {
                    if (preferencesFragment3.isAdded()) {
                        String[] displayNames3 = {preferencesFragment3.getString(R.string.pref_search_filter_all), preferencesFragment3.getString(R.string.pref_search_filter_movies), preferencesFragment3.getString(R.string.pref_search_filter_series), preferencesFragment3.getString(R.string.pref_search_filter_channels), preferencesFragment3.getString(R.string.pref_search_filter_programs)};
                        String[] values3 = {"all", "movies", "series", "channels", "programs"};
                        // The preselected filter comes from the stored default_search_filter,
                        // which defaults to "all", not from currentValue.
                        preferencesFragment3.showChoiceDialog(R.string.pref_search_default_filter, displayNames3, Math.max(0, PreferencesFragment.indexOfIgnoreCase(this.preferences.getString("default_search_filter", "all"), values3)), new PreferenceChoiceListener(preferencesFragment3, values3, this.preferences, this.valueView, 0));
                    } else if (preferencesFragment3.getContext() != null) {
                        String[] displayNames4 = {preferencesFragment3.getString(R.string.pref_search_filter_all), preferencesFragment3.getString(R.string.pref_search_filter_movies), preferencesFragment3.getString(R.string.pref_search_filter_series), preferencesFragment3.getString(R.string.pref_search_filter_channels), preferencesFragment3.getString(R.string.pref_search_filter_programs)};
                        String[] values4 = {"all", "movies", "series", "channels", "programs"};
                        AppContext styledContext = DialogStyler.createStyledContext(preferencesFragment3.requireContext());
                        // Uses the transparent dialog theme with a custom view that supplies a
                        // title, a subtitle and a list of choices.
                        AlertBuilder builder = new AlertBuilder(styledContext, R.style.TransparentDialogTheme);
                        View dialogView = LayoutInflater.from(styledContext).inflate(R.layout.dialog_quality_chooser, null);
                        builder.setView(dialogView);
                        final AppDialog dialog = builder.create();
                        final TextView tvTitle = dialogView.findViewById(R.id.tvQualityTitle);
                        final TextView tvSubtitle = dialogView.findViewById(R.id.tvQualitySubtitle);
                        // Title and subtitle are set only if the layout provides those views.
                        if (tvTitle != null) {
                            tvTitle.setText(preferencesFragment3.getString(R.string.pref_search_default_filter));
                        }
                        if (tvSubtitle != null) {
                            tvSubtitle.setText(preferencesFragment3.getString(R.string.pref_search_default_filter));
                        }
                        final RecyclerView rvVariants = dialogView.findViewById(R.id.rvQualityVariants);
                        preferencesFragment3.requireContext();
                        // Orientation 1 is LinearLayoutManager.VERTICAL, and the list is not
                        // reversed.
                        rvVariants.setLayoutManager(new LinearLayoutManager(preferencesFragment3.requireContext(), 1, false));
                        // The adapter gets the dialog along with both arrays, the current value,
                        // the preferences and the label view.
                        final ChoiceAdapter adapter = new ChoiceAdapter(preferencesFragment3, displayNames4, values4, this.currentValue, this.preferences, this.valueView, dialog);
                        rvVariants.setAdapter(adapter);
                        // Styling is applied before show(), with a DialogShowHandler given the
                        // list, the values and the current value.
                        DialogStyler.applyStyle(dialog, new DialogShowHandler(preferencesFragment3, rvVariants, values4, this.currentValue));
                        dialog.show();
                        return;
                    }
                    return;
                }
                // Without premium, a message titled with the setting replaces either dialog.
                preferencesFragment3.showMessage(preferencesFragment3.getString(R.string.pref_search_default_filter));
        }
    }
}
