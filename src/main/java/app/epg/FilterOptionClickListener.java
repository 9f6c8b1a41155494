/*
 * Applies a search filter chosen in a dialog. The option at index is stored under the
 * default_search_filter preference, the label supplied by the PreferencesFragment behind the
 * adapter is shown, and the dialog is dismissed.
 */
package app.epg;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.albevo.wave_iptv.PreferencesFragment;

import app.dialog.AppDialog;

public final class FilterOptionClickListener implements View.OnClickListener
{
    public final ChoiceAdapter owner;
    public final String[] options;
    public final int index;
    public final SharedPreferences prefs;
    public final TextView label;
    public final AppDialog dialog;
    public FilterOptionClickListener(ChoiceAdapter owner, String[] options, int index, SharedPreferences prefs, TextView label, AppDialog dialog)
    {
        this.owner = owner;
        this.options = options;
        this.index = index;
        this.prefs = prefs;
        this.label = label;
        this.dialog = dialog;
    }
    @Override
    public final void onClick(View v)
    {
        ChoiceAdapter owner = this.owner;
        owner.getClass();
        // The index must lie within options. An out-of-range index throws before anything is saved
        // or the dialog is closed.
        String optionValue = options[index];
        // apply updates the in-memory preference at once and writes it to disk asynchronously.
        prefs.edit().putString("default_search_filter", optionValue).apply();
        String displayName = ((PreferencesFragment) owner.source).getSearchFilterLabel(optionValue);
        label.setText(displayName);
        dialog.dismiss();
    }
}
