/*
 * Handles clicks on four preference rows, chosen by mode: the auto-skip threshold, the clock
 * overlay position, its opacity and its size. Each first checks fragment.premiumActive; when it is
 * false, the click only shows a message naming the row. Otherwise it builds a dialog through the
 * fragment's builder and preselects the current stored value, clamped where needed. It then passes
 * the settings and the row's TextView to the listener attached to the choice. The three clock
 * pickers also need the fragment to be added; when it is not, the click does nothing.
 */
package app.epg;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wave_iptv.R;
import app.context.AppContext;
import app.dialog.AlertBuilder;
import app.dialog.DispatchingClickListener;
import obrafen.ui.DialogStyler;
import app.util.AppPreferences;

public final class PreferenceClickListener implements View.OnClickListener {
    /**
     * 0 threshold, 1 position, 2 opacity; any other value opens the size picker.
     */
    public final int mode;
    public final AppPreferences settings;
    /**
     * TextView of the clicked row, handed on to each dialog's listener.
     */
    public final TextView valueView;
    public final PreferencesFragment fragment;

    public PreferenceClickListener(PreferencesFragment preferencesFragment, AppPreferences appPreferences, TextView textView, int i) {
        this.mode = i;
        this.fragment = preferencesFragment;
        this.settings = appPreferences;
        this.valueView = textView;
    }

	@Override
	public final void onClick(View view) {
        switch (this.mode) {
            case 0: {
                // Auto-skip threshold picker
                PreferencesFragment fragment = this.fragment;
                boolean unlocked = fragment.premiumActive;
                if (!unlocked) {
                    fragment.showMessage(fragment.getString(R.string.prefs_autoskip_threshold));
                } else if (!unlocked) {
                    fragment.showMessage(fragment.getString(R.string.prefs_autoskip_threshold));
                } else {
                    // These are the offered thresholds. A stored value not among them leaves the
                    // first entry, 95, preselected, while a stored 99 gives checkedIndex 2.
                    int[] thresholds = {95, 98, 99, 100};
                    String[] labels = new String[4];
                    AppPreferences settings = this.settings;
                    int current = settings.getAutoskipThreshold();
                    int checkedIndex = 0;
                    for (int i = 0; i < 4; i++) {
                        labels[i] = PreferencesFragment.formatPercent(thresholds[i]);
                        if (thresholds[i] == current) {
                            checkedIndex = i;
                        }
                    }
                    AlertBuilder builder = fragment.createDialogBuilder();
                    builder.setTitle(R.string.prefs_autoskip_threshold_dialog);
                    // The listener receives the same thresholds array that built the labels, so a
                    // chosen index lines up with its value.
                    builder.setSingleChoiceItems(labels, checkedIndex, new DispatchingClickListener(fragment, thresholds, settings, this.valueView, 5));
                    PreferencesFragment.showDialog(builder.setNegativeButton(android.R.string.cancel, null), null);
                }
                return;
            }
            case 1: {
                // Clock overlay position picker
                PreferencesFragment fragment = this.fragment;
                if (!fragment.premiumActive) {
                    fragment.showMessage(fragment.getString(R.string.player_clock_overlay_title));
                } else if (fragment.isAdded()) {
                    AppPreferences settings = this.settings;
                    if (!fragment.premiumActive) {
                        fragment.showMessage(fragment.getString(R.string.player_clock_overlay_title));
                    } else {
                        // The label order must match stored positions 0 to 3, because the stored
                        // value is used directly as the checked index.
                        String[] labels = {fragment.getString(R.string.player_clock_overlay_position_top_left),
                                fragment.getString(R.string.player_clock_overlay_position_top_right),
                                fragment.getString(R.string.player_clock_overlay_position_bottom_left),
                                fragment.getString(R.string.player_clock_overlay_position_bottom_right)};
                        // Clamping to 0..3 keeps an out-of-range stored value pointing at a real
                        // item; for example 7 becomes 3 and -2 becomes 0.
                        int position = Math.max(0, Math.min(3, settings.getClockOverlayPosition()));
                        AlertBuilder builder = fragment.createDialogBuilder();
                        builder.setTitle(R.string.player_clock_overlay_position_title);
                        builder.setSingleChoiceItems(labels, position, new ClockOverlayChoiceListener(fragment, settings, this.valueView, 0));
                        PreferencesFragment.showDialog(builder.setNegativeButton(android.R.string.cancel, null), null);
                    }
                }
                return;
            }
            case 2: {
                // Clock overlay opacity slider dialog
                PreferencesFragment fragment = this.fragment;
                if (!fragment.premiumActive) {
                    fragment.showMessage(fragment.getString(R.string.player_clock_overlay_title));
                } else if (fragment.isAdded()) {
                    AppPreferences settings = this.settings;
                    if (!fragment.premiumActive) {
                        fragment.showMessage(fragment.getString(R.string.player_clock_overlay_title));
                    } else {
                        // Inflation and both colour lookups use the same wrapped context.
                        AppContext themedContext = DialogStyler.wrap(fragment.requireContext());
                        View dialogView = LayoutInflater.from(themedContext).inflate(R.layout.dialog_clock_opacity, null, false);
                        TextView valueText = (TextView) dialogView.findViewById(R.id.textClockOpacityValue);
                        SeekBar seekBar = (SeekBar) dialogView.findViewById(R.id.seekClockOpacity);
                        // Clamped to 0..100 to fit the SeekBar range set below; a stored 130 shows
                        // as 100, and that clamped value is also what the OK listener receives.
                        int opacity = Math.max(0, Math.min(100, settings.getClockOverlayOpacity()));
                        // Both null checks let the dialog still open when the layout lacks either
                        // view.
                        if (valueText != null) {
                            valueText.setText(fragment.formatOpacity(opacity));
                        }
                        if (seekBar != null) {
                            seekBar.setMax(100);
                            seekBar.setProgress(opacity);
                            // Each lookup takes two attributes. The active colour tints the
                            // progress, secondary progress and thumb, and the inactive colour
                            // tints the track behind them.
                            int activeColor = PreferencesFragment.resolveThemeColor(themedContext, R.attr.colorControlActivated, R.attr.waveColorAccent);
                            int inactiveColor = PreferencesFragment.resolveThemeColor(themedContext, R.attr.colorControlNormal,
                                    R.attr.waveColorTextSecondary);
                            seekBar.setProgressTintList(ColorStateList.valueOf(activeColor));
                            seekBar.setSecondaryProgressTintList(ColorStateList.valueOf(activeColor));
                            seekBar.setThumbTintList(ColorStateList.valueOf(activeColor));
                            seekBar.setProgressBackgroundTintList(ColorStateList.valueOf(inactiveColor));
                            seekBar.setOnSeekBarChangeListener(new SeekBarListener(fragment, valueText, 0));
                        }
                        AlertBuilder builder = fragment.createDialogBuilder();
                        builder.setTitle(R.string.player_clock_overlay_opacity_title);
                        // Only the OK button passes the seek bar and starting opacity to
                        // DialogChoiceListener; Cancel has no listener.
                        PreferencesFragment.showDialog(builder.setView(dialogView)
                                .setPositiveButton(android.R.string.ok, new DialogChoiceListener(fragment, seekBar, opacity, settings, this.valueView, 0))
                                .setNegativeButton(android.R.string.cancel, null), null);
                    }
                }
                return;
            }
            default: {
                // Clock overlay size picker
                PreferencesFragment fragment = this.fragment;
                if (!fragment.premiumActive) {
                    fragment.showMessage(fragment.getString(R.string.player_clock_overlay_title));
                } else if (fragment.isAdded()) {
                    AppPreferences settings = this.settings;
                    if (!fragment.premiumActive) {
                        fragment.showMessage(fragment.getString(R.string.player_clock_overlay_title));
                    } else {
                        String[] labels = {fragment.getString(R.string.player_clock_overlay_size_small),
                                fragment.getString(R.string.player_clock_overlay_size_medium),
                                fragment.getString(R.string.player_clock_overlay_size_large)};
                        // Clamped to 0..2 to match the three size labels.
                        int size = Math.max(0, Math.min(2, settings.getClockOverlaySize()));
                        AlertBuilder builder = fragment.createDialogBuilder();
                        builder.setTitle(R.string.player_clock_overlay_size_title);
                        builder.setSingleChoiceItems(labels, size, new ClockOverlayChoiceListener(fragment, settings, this.valueView, 1));
                        PreferencesFragment.showDialog(builder.setNegativeButton(android.R.string.cancel, null), null);
                    }
                }
                return;
            }
        }
	}
}
