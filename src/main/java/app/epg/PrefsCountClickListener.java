/*
 * Saves the count picked in a choice dialog under one of two preference keys, chosen by kind, and
 * shows that count in a label.
 */
package app.epg;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.TextView;

public final class PrefsCountClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final int[] values;
    public final SharedPreferences prefs;
    public final TextView label;

    public PrefsCountClickListener(int[] values, SharedPreferences prefs, TextView target, int kind) {
        this.kind = kind;
        this.values = values;
        this.prefs = prefs;
        this.label = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0:
                // which indexes into values. Example: values {10, 20, 50} with which 1 stores 20
                // under favorites_max_count and shows "20". An index outside values throws, and
                // apply writes to storage in the background.
                int favoritesValue = this.values[which];
                this.prefs.edit().putInt("favorites_max_count", favoritesValue).apply();
                String favoritesText = String.valueOf(favoritesValue);
                this.label.setText(favoritesText);
                break;
            default:
                // Any kind other than 0 stores the value under history_max_count in the same way.
                int historyValue = this.values[which];
                this.prefs.edit().putInt("history_max_count", historyValue).apply();
                String historyText = String.valueOf(historyValue);
                this.label.setText(historyText);
                break;
        }
    }
}
