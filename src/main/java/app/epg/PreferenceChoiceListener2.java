/*
 * Dialog choice listener that maps the clicked index to a value from the supplied array and stores
 * it in the private IPTVPrefs shared preferences. It then updates the label view and dismisses the
 * dialog. Variant 0 saves the watched-movies threshold percent as an int. Any other variant saves
 * the EPG list card size as a string key.
 */
package app.epg;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import app.logging.DebugLogger;
import app.util.AppUtils;
import com.albevo.wave_iptv.PreferencesFragment;

public final class PreferenceChoiceListener2 implements DialogInterface.OnClickListener {
    public final PreferencesFragment fragment;
    public final TextView labelView;
    public final int variant;
    public final int[] values;

    public PreferenceChoiceListener2(PreferencesFragment preferencesFragment, int[] iArr, TextView textView, int i) {
        this.variant = i;
        this.fragment = preferencesFragment;
        this.values = iArr;
        this.labelView = textView;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.variant) {
            case 0:
                PreferencesFragment preferencesFragment = this.fragment;
                // The clicked index goes straight into the array, so it must be within bounds. The
                // stored value is the normalised one, while the label is formatted from the raw
                // value.
                int i10 = this.values[i];
                preferencesFragment.requireContext().getApplicationContext().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit().putInt("watched_movies_threshold_percent", AppUtils.normalizeId(i10)).apply();
                String formatPercent = PreferencesFragment.formatPercent(i10);
                TextView textView = this.labelView;
                textView.setText(formatPercent);
                dialogInterface.dismiss();
                return;
            default:
                PreferencesFragment preferencesFragment2 = this.fragment;
                int i11 = this.values[i];
                // The int is turned into a string key by DebugLogger.cardSizeKey before it is
                // stored, while the label is set from the raw int.
                preferencesFragment2.requireContext().getApplicationContext().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit().putString("epg_list_card_size", DebugLogger.cardSizeKey(i11)).apply();
                PreferencesFragment.setCardSizeLabel(this.labelView, i11);
                dialogInterface.dismiss();
                return;
        }
    }
}
