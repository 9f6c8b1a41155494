/*
 * One dialog click handler shared by four dialogs; mode picks the dialog, and the three Object
 * fields are cast differently for each mode. Mode 0 replaces a conflicting EPG reminder, mode 1
 * saves a chosen UI language, mode 2 saves the watch-history threshold, and any other mode saves
 * the reminder lead time. The preference modes write through SharedPreferences.apply and then
 * refresh either the visible label or the activity.
 */
package app.epg;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.entity.ReminderEntity;

import app.util.AppUtils;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final Fragment fragment;
    public final Object choices;
    public final Object options;
    public final Object current;

    public DialogClickListener(Fragment fragment, Object choices, Object options, Object current, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.choices = choices;
        this.options = options;
        this.current = current;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Object choices = this.choices;
        Fragment fragment = this.fragment;
        Object options = this.options;
        Object current = this.current;
        switch (this.mode) {
            case 0:
                EpgFragment epgFragment = (EpgFragment) fragment;
                // The conflicting reminder (options) is replaced by the new one (choices) off the
                // main thread, in the view's lifecycle scope.
                ReminderReplacerKt.launchReplaceReminder(
                        epgFragment,
                        (ReminderEntity) options,
                        (ReminderEntity) choices,
                        (Context) current);
                return;
            case 1:
                final PreferencesFragment preferencesFragment = (PreferencesFragment) fragment;
                // The chosen index comes from the first slot of the choices array, not from which,
                // so whatever fills that slot decides the language.
                int selected = ((int[]) choices)[0];
                String language = ((String[]) options)[selected];
                // Picking the language already in use writes nothing and leaves the activity as it
                // is.
                if (!language.equals((String) current)) {
                    try {
                        preferencesFragment.requireContext().getSharedPreferences("wave_iptv_prefs", Context.MODE_PRIVATE).edit().putString("selected_language", language).apply();
                        if (preferencesFragment.isAdded() && preferencesFragment.getActivity() != null) {
                            // Recreating the activity is skipped when the fragment is detached,
                            // but the preference is already stored by then.
                            preferencesFragment.getActivity().recreate();
                        }
                    } catch (Exception e) {
                        // Any failure, including requireContext on a detached fragment, ends in an
                        // error toast, shown only while the fragment is attached.
                        if (preferencesFragment.isAdded()) {
                            AppUtils.makeCustomToast(preferencesFragment.requireContext(), preferencesFragment.getString(R.string.text_erreur), 0).show();
                        }
                    }
                }
                return;
            case 2:
                final PreferencesFragment preferencesFragment2 = (PreferencesFragment) fragment;
                final long[] thresholds = (long[]) choices;
                SharedPreferences sharedPreferences = (SharedPreferences) options;
                TextView textView = (TextView) current;
                long threshold = thresholds[which];
                // A threshold of -1 turns history off and stores 60000 ms as the threshold. So
                // choosing -1 writes history_disabled=true with 60000, and choosing 300000 writes
                // false with 300000.
                boolean disabled = threshold == -1;
                sharedPreferences.edit().putBoolean("history_disabled", disabled).putLong("history_watch_threshold_ms", disabled ? 60000L : threshold).apply();
                textView.setText(preferencesFragment2.formatHistoryThreshold(threshold, disabled));
                return;
            default:
                PreferencesFragment preferencesFragment3 = (PreferencesFragment) fragment;
                int[] leadTimeOptions = (int[]) choices;
                SharedPreferences prefs = (SharedPreferences) options;
                TextView text = (TextView) current;
                Object[] formatArgs = {Integer.valueOf(leadTimeOptions[which])};
                prefs.edit().putInt("reminder_lead_time_minutes", leadTimeOptions[which]).apply();
                text.setText(preferencesFragment3.getResources().getQuantityString(R.plurals.minutes, leadTimeOptions[which], formatArgs));
                // Only this mode dismisses the dialog explicitly.
                dialog.dismiss();
                return;
        }
    }
}
