/*
 * Click handler for three premium-gated rows in PreferencesFragment, picked by mode: 0 is the VOD
 * buffer preset, 1 the watched threshold, and any other mode the EPG list card size. Without
 * premium, each shows a message instead of a dialog, and the card-size mode also writes level 2
 * back to storage. Otherwise a single-choice dialog opens, preselecting the stored value. The
 * choice listener receives valueView, so the shown value can change once the user picks.
 * Preferences live in the private "IPTVPrefs" file.
 */
package app.epg;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.dialog.AppDialog;
import app.dialog.AlertBuilder;
import app.logging.DebugLogger;
import app.util.AppUtils;

import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wave_iptv.R;

import java.util.ArrayList;

public final class PreferenceClickListener6 implements View.OnClickListener {
    public final int mode;

    public final PreferencesFragment fragment;

    /**
     * Row label showing the current value, passed to each choice listener.
     */
    public final TextView valueView;

    public PreferenceClickListener6(PreferencesFragment owner, TextView valueView, int mode) {
        this.mode = mode; this.fragment = owner; this.valueView = valueView;
    }

    @Override public final void onClick(View v) {
        switch (this.mode) {
            case 0:
                PreferencesFragment fragment3 = this.fragment;
                // Non-premium users only get a message, reusing the dialog's title text.
                if (!fragment3.premiumActive) {
                    fragment3.showMessage(fragment3.getString(R.string.prefs_buffer_settings_vod_title));
                } else if (fragment3.isAdded()) {
                    Context context = fragment3.requireContext();
                    SharedPreferences prefs = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
                    String currentValue = AppUtils.getBufferPreset(prefs, "vod");
                    View dialogContent = LayoutInflater.from(context).inflate(R.layout.dialog_buffer_presets, null, false);
                    TextView title = dialogContent.findViewById(R.id.tvBufferDialogTitle);
                    TextView subtitle = dialogContent.findViewById(R.id.tvBufferDialogSubtitle);
                    RecyclerView list = dialogContent.findViewById(R.id.rvBufferPresets);
                    title.setText(fragment3.getString(R.string.prefs_buffer_settings_vod_title));
                    subtitle.setText(fragment3.getString(R.string.prefs_buffer_settings_vod_desc));
                    subtitle.setVisibility(View.VISIBLE);
                    list.setLayoutManager(fragment3.createLayoutManager());
                    ArrayList<PresetOption> options = new ArrayList<>();
                    // Three presets; only the one equal to the stored value is marked, and "auto"
                    // carries the recommended badge. A stored value matching none leaves nothing
                    // marked.
                    options.add(new PresetOption("auto", fragment3.getString(R.string.prefs_buffer_auto), fragment3.getString(R.string.prefs_buffer_auto_subtitle), fragment3.getString(R.string.prefs_timezone_recommended_badge), "auto".equals(currentValue)));
                    options.add(new PresetOption("large", fragment3.getString(R.string.prefs_buffer_large), fragment3.getString(R.string.prefs_buffer_conservative_subtitle), null, "large".equals(currentValue)));
                    options.add(new PresetOption("very_large", fragment3.getString(R.string.prefs_buffer_very_large), fragment3.getString(R.string.prefs_buffer_maximum_subtitle), null, "very_large".equals(currentValue)));
                    // One-slot array because the listener is built before the dialog exists; the
                    // slot is filled once the dialog is created.
                    final AppDialog[] dialogHolder = new AppDialog[1];
                    ContentAdapter adapter = new ContentAdapter(1, new StreamFormatListener(fragment3, prefs, this.valueView, dialogHolder, 2), options);
                    list.setAdapter(adapter);
                    AppDialog dialog = fragment3.createThemedDialog(dialogContent, new PreferencesDialogShowListener(fragment3, list, adapter, 3));
                    dialogHolder[0] = dialog;
                    dialog.show();
                    // Recorded on the fragment as its active dialog after showing.
                    fragment3.activeDialog = dialog;
                }
                break;
            case 1:
                PreferencesFragment fragment2 = this.fragment;
                boolean premium2 = fragment2.premiumActive;
                if (!premium2) {
                    fragment2.showMessage(fragment2.getString(R.string.prefs_watched_threshold));
                } else if (!premium2) {
                    fragment2.showMessage(fragment2.getString(R.string.prefs_watched_threshold));
                } else {
                    // Thresholds in percent; checkedIndex starts at 0, so a stored 97 that is not
                    // in the list preselects 95.
                    int[] thresholds = new int[]{95, 98, 99, 100};
                    String[] labels = new String[thresholds.length];
                    int currentValue = AppUtils.getWatchedThreshold(fragment2.requireContext());
                    int checkedIndex = 0;
                    for (int i = 0; i < thresholds.length; i++) {
                        labels[i] = PreferencesFragment.formatPercent(thresholds[i]);
                        if (thresholds[i] == currentValue) checkedIndex = i;
                    }
                    AlertBuilder builder = fragment2.createDialogBuilder();
                    builder.setTitle(R.string.prefs_watched_threshold_dialog);
                    // The listener gets the thresholds array to turn the chosen row back into a
                    // percent; mode 0 marks this as the threshold choice.
                    builder.setSingleChoiceItems(labels, checkedIndex, new PreferenceChoiceListener2(fragment2, thresholds, this.valueView, 0));
                    PreferencesFragment.showDialog(builder.setNegativeButton(android.R.string.cancel, null), null);
                }
                break;
            default:
                PreferencesFragment fragment = this.fragment;
                boolean premium = fragment.premiumActive;
                TextView view = this.valueView;
                if (!premium) {
                    fragment.showMessage(fragment.getString(R.string.prefs_epg_list_card_size));
                    // Written with apply(), so the disk write happens asynchronously while the
                    // label updates immediately.
                    fragment.requireContext().getApplicationContext().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit().putString("epg_list_card_size", DebugLogger.cardSizeKey(2)).apply();
                    PreferencesFragment.setCardSizeLabel(view, 2);
                } else if (fragment.isAdded()) {
                    int[] densityTiers = {0, 1, 2, 3, 4}; // the card size levels DebugLogger names
                    String[] tierLabels = new String[densityTiers.length];
                    int currentDensity = AppUtils.getEpgListCardSize(fragment.requireContext());
                    int checkedIndex = 0;
                    for (int i = 0; i < densityTiers.length; i++) {
                        tierLabels[i] = fragment.getString(DebugLogger.cardSizeLabel(densityTiers[i]));
                        // Same default as above: an unmatched stored level preselects index 0.
                        if (densityTiers[i] == currentDensity) checkedIndex = i;
                    }
                    AlertBuilder builder = fragment.createDialogBuilder().setTitle(fragment.getString(R.string.prefs_epg_list_card_size));
                    // Mode 1 tells the shared listener this is the card-size choice.
                    builder.setSingleChoiceItems(tierLabels, checkedIndex, new PreferenceChoiceListener2(fragment, densityTiers, view, 1));
                    PreferencesFragment.showDialog(builder.setNegativeButton(android.R.string.cancel, null), null);
                }
                break;
        }
    }
}
