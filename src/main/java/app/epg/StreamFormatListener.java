/*
 * Handles a choice from a preset picker dialog on the preferences screen. Mode 0 applies a buffer
 * preset, mode 2 saves a VOD buffer preset, and any other mode stores the stream delivery format.
 * Each mode updates its label and dismisses the dialog held in the shared one-slot array.
 */
package app.epg;

import app.util.AppUtils;

import android.content.SharedPreferences;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wave_iptv.R;

import app.dialog.AppDialog;

// Lambdas extracted from PreferencesFragment
public final class StreamFormatListener implements ResultCallback {
    public final int mode;
    public final PreferencesFragment fragment;
    public final SharedPreferences prefs;
    public final TextView label;
    public final AppDialog[] dialogs;

    public StreamFormatListener(PreferencesFragment fragment, SharedPreferences prefs, TextView label, AppDialog[] dialogs, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.prefs = prefs;
        this.label = label;
        this.dialogs = dialogs;
    }

    @Override
    public final void onResult(PresetOption value) {
        switch (mode) {
            case 0: {
                PreferencesFragment f = fragment;
                String sel = value.value;
                // The "custom" row keeps a custom level already chosen (custom_0..custom_4).
                if ("custom".equals(sel) && currentPreset != null && currentPreset.startsWith("custom_")) {
                    sel = currentPreset;
                }
                // Example: with currentPreset custom_2, picking custom applies custom_2; any other
                // pick is applied as is.
                PreferencesFragment.applyBufferPreset(prefs, sel);
                f.updateBufferLabel(label, sel);
                // dialogs is a one-element holder filled once the dialog exists; an empty slot
                // skips the dismiss.
                if (dialogs[0] != null) dialogs[0].dismiss();
                return;
            }
            case 2: {
                // w2-settings: the VOD buffer preset picker (PreferenceClickListener6 mode 0).
                String sel = value.value;
                AppUtils.saveBufferPreset(prefs, "vod", sel);
                PreferencesFragment.setVodBufferLabel(label, sel);
                if (dialogs[0] != null) dialogs[0].dismiss();
                return;
            }
            default: {
                Fragment fc = fragment;
                String sel = value.value;
                // apply writes the preference asynchronously, while the label changes at once.
                prefs.edit().putString("stream_delivery_format", sel).apply();
                // Only hls, in any letter case, shows the HLS label; every other value shows the
                // TS label.
                if ("hls".equalsIgnoreCase(sel)) {
                    label.setText(fc.getString(R.string.prefs_stream_format_hls_label));
                } else {
                    label.setText(fc.getString(R.string.prefs_stream_format_ts_label));
                }
                if (dialogs[0] != null) dialogs[0].dismiss();
                return;
            }
        }
    }

    // ---- w2-settings: the buffer preset picker (PreferenceClickListener5), kind 0 with the
    // preset stored when the dialog opened
    public String currentPreset;

    /**
     * Creates a mode-0 listener that also remembers the preset active when the dialog opened. The
     * five-argument constructor leaves it null, so custom is then applied as picked.
     */
    public StreamFormatListener(PreferencesFragment fragment, AppDialog[] dialogs, SharedPreferences prefs, TextView label, String currentPreset) {
        this(fragment, prefs, label, dialogs, 0);
        this.currentPreset = currentPreset;
    }
}
