/*
 * Handles taps on preference rows of PreferencesFragment, where mode picks the setting. Every mode
 * except 6 first checks premiumActive, and when it is false shows a message built from that
 * setting's title; mode 5 also stores and shows "always" in that case. Modes 0 and the default
 * build a list dialog of PresetOption rows in a ContentAdapter, whose listener gets a one-element
 * array that is filled with the dialog once it exists. Modes 1, 2, 3, 5 and 6 open an AlertBuilder
 * list and give its click listener arrays of values that line up with the labels. Mode 4 starts a
 * backup on the fragment's executor.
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
import app.dialog.DispatchingClickListener;
import obrafen.ui.DialogStyler;
import app.util.AppUtils;

import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wave_iptv.R;

import java.util.ArrayList;

public final class PreferenceClickListener5 implements View.OnClickListener {
    public final int mode;
    public final PreferencesFragment fragment;
    /**
     * Read to find the current value so the matching choice can be marked, and passed on to each
     * click listener.
     */
    public final SharedPreferences preferences;
    /**
     * The row's summary text, passed to the listeners. Mode 4 checks it for null before writing to
     * it.
     */
    public final TextView summaryView;

    public PreferenceClickListener5(PreferencesFragment fragment, SharedPreferences preferences, TextView summaryView, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.preferences = preferences;
        this.summaryView = summaryView;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                PreferencesFragment fragment = this.fragment;
                if (!fragment.premiumActive) {
                    fragment.showMessage(fragment.getString(R.string.prefs_buffer_settings_title));
                    return;
                } else if (fragment.isAdded()) {
                    SharedPreferences preferences = this.preferences;
                    // The stored value, or "auto" when none is stored, is normalized before it is
                    // compared with the option keys.
                    String normalizeBufferPreset = PreferencesFragment.normalizeBufferPreset(preferences.getString("buffer_preset", "auto"));
                    View inflate = LayoutInflater.from(fragment.requireContext()).inflate(R.layout.dialog_buffer_presets, null, false);
                    TextView textView = (TextView) inflate.findViewById(R.id.tvBufferDialogTitle);
                    TextView textView2 = (TextView) inflate.findViewById(R.id.tvBufferDialogSubtitle);
                    textView.setText(fragment.getString(R.string.prefs_buffer_settings_title));
                    textView2.setText(fragment.getString(R.string.prefs_buffer_settings_desc));
                    textView2.setVisibility(View.VISIBLE);
                    RecyclerView recyclerView = (RecyclerView) inflate.findViewById(R.id.rvBufferPresets);
                    recyclerView.setLayoutManager(fragment.createLayoutManager());
                    // The listener is created before the dialog exists, so it gets this holder
                    // array. The array is filled right after the dialog is created and before
                    // show.
                    final AppDialog[] appDialogArr = new AppDialog[1];
                    ArrayList arrayList = new ArrayList();
                    // Any stored value that begins with "custom_" marks the single custom row. For
                    // example, "custom_x" checks only the custom option, since it equals none of
                    // the fixed keys.
                    boolean startsWith = normalizeBufferPreset.startsWith("custom_");
                    // Only the auto option carries the recommended badge. The last argument is
                    // true just for the option whose key equals the normalized value.
                    arrayList.add(new PresetOption("auto", fragment.getString(R.string.prefs_buffer_auto), fragment.getString(R.string.prefs_buffer_auto_subtitle), fragment.getString(R.string.prefs_timezone_recommended_badge), "auto".equals(normalizeBufferPreset)));
                    arrayList.add(new PresetOption("fast", fragment.getString(R.string.prefs_buffer_fast), fragment.getString(R.string.prefs_buffer_fast_subtitle), null, "fast".equals(normalizeBufferPreset)));
                    arrayList.add(new PresetOption("balanced", fragment.getString(R.string.prefs_buffer_balanced), fragment.getString(R.string.prefs_buffer_balanced_subtitle), null, "balanced".equals(normalizeBufferPreset)));
                    arrayList.add(new PresetOption("conservative", fragment.getString(R.string.prefs_buffer_conservative), fragment.getString(R.string.prefs_buffer_conservative_subtitle), null, "conservative".equals(normalizeBufferPreset)));
                    arrayList.add(new PresetOption("custom", fragment.getString(R.string.prefs_buffer_custom), fragment.getString(R.string.prefs_buffer_custom_subtitle), null, startsWith));
                    StreamFormatListener presetListener = new StreamFormatListener(fragment, appDialogArr, preferences, this.summaryView, normalizeBufferPreset);
                    ContentAdapter contentAdapter = new ContentAdapter(1, presetListener, arrayList);
                    recyclerView.setAdapter(contentAdapter);
                    AppDialog createThemedDialog = fragment.createThemedDialog(inflate, new PreferencesDialogShowListener(fragment, recyclerView, contentAdapter, 1));
                    appDialogArr[0] = createThemedDialog;
                    createThemedDialog.show();
                    // The width is fitted after show, using the dialog now held in the array.
                    fragment.fitDialogWidth(appDialogArr[0]);
                    return;
                } else {
                    return;
                }
            case 1:
                if (!this.fragment.premiumActive) {
                    this.fragment.showMessage(this.fragment.getString(R.string.prefs_max_favorites));
                    return;
                }
                // Ten choices from 10 to 100 in steps of 10: index 0 gives 10 and index 9 gives
                // 100. The labels and values share indices, so the listener can map a tapped row
                // to its number.
                final String[] strArr = new String[10];
                final int[] iArr = new int[10];
                for (int i2 = 0; i2 < 10; i2++) {
                    int i3 = (i2 + 1) * 10;
                    iArr[i2] = i3;
                    strArr[i2] = String.valueOf(i3);
                }
                AlertBuilder builder = this.fragment.createDialogBuilder().setTitle(this.fragment.getString(R.string.prefs_max_favorites));
                builder.setItems(strArr, new PrefsCountClickListener(iArr, this.preferences, this.summaryView, 0));
                PreferencesFragment.showDialog(builder.setNegativeButton(android.R.string.cancel, null), null);
                return;
            case 2:
                if (!this.fragment.premiumActive) {
                    this.fragment.showMessage(this.fragment.getString(R.string.prefs_history_max_items));
                    return;
                }
                // Fifty choices from 1 to 50, where index i maps to i+1, so index 49 gives 50.
                final String[] strArr2 = new String[50];
                final int[] iArr2 = new int[50];
                for (int i4 = 0; i4 < 50; i4++) {
                    int i5 = i4 + 1;
                    iArr2[i4] = i5;
                    strArr2[i4] = String.valueOf(i5);
                }
                AlertBuilder builder2 = this.fragment.createDialogBuilder().setTitle(this.fragment.getString(R.string.prefs_history_max_items));
                builder2.setItems(strArr2, new PrefsCountClickListener(iArr2, this.preferences, this.summaryView, 1));
                PreferencesFragment.showDialog(builder2.setNegativeButton(android.R.string.cancel, null), null);
                return;
            case 3:
                PreferencesFragment fragment2 = this.fragment;
                if (!fragment2.premiumActive) {
                    fragment2.showMessage(fragment2.getString(R.string.prefs_history_watch_threshold));
                    return;
                }
                final String[] strArr3 = {fragment2.getString(R.string.prefs_disable_history), fragment2.getString(R.string.prefs_no_delay), fragment2.getString(R.string.prefs_30s), fragment2.getString(R.string.prefs_1m), fragment2.getString(R.string.prefs_2m), fragment2.getString(R.string.prefs_5m), fragment2.getString(R.string.prefs_10m)};
                // Milliseconds that line up with the labels above: -1 goes with the disable label,
                // 0 with no delay, 30000 with 30 s and 600000 with 10 min.
                final long[] jArr = {-1, 0, 30000, 60000, 120000, 300000, 600000};
                AlertBuilder builder3 = fragment2.createDialogBuilder().setTitle(fragment2.getString(R.string.prefs_history_watch_threshold));
                builder3.setItems(strArr3, new DialogClickListener(fragment2, jArr, this.preferences, this.summaryView, 2));
                PreferencesFragment.showDialog(builder3.setNegativeButton(android.R.string.cancel, null), null);
                return;
            case 4:
                PreferencesFragment fragment3 = this.fragment;
                if (!fragment3.premiumActive) {
                    fragment3.showMessage(fragment3.getString(R.string.prefs_backup_title));
                    return;
                } else {
                    TextView textView3 = this.summaryView;
                    if (textView3 != null) {
                        // The running text is shown before the task is handed off, so the row
                        // changes at once. A null summary view is skipped.
                        textView3.setText(R.string.prefs_backup_running);
                    }
                    Context applicationContext = fragment3.requireContext().getApplicationContext();
                    androidx.media3.exoplayer.audio.i_2 backgroundTask = new androidx.media3.exoplayer.audio.i_2(21, fragment3, applicationContext, this.summaryView, this.preferences);
                    // The backup work is handed to the fragment's backgroundExecutor instead of
                    // running inside the click handler.
                    fragment3.backgroundExecutor.execute(backgroundTask);
                    return;
                }
            case 5:
                PreferencesFragment fragment4 = this.fragment;
                if (!fragment4.premiumActive) {
                    fragment4.showMessage(fragment4.getString(R.string.prefs_epg_action_buttons_visibility));
                    // When not premium, ensureString is called with "always" and the label is set
                    // for "always", so the row shows that mode.
                    PreferencesFragment.ensureString(this.preferences, "epg_action_buttons_visibility", "always");
                    PreferencesFragment.setEpgActionButtonsLabel(this.summaryView, "always");
                    return;
                } else if (fragment4.isAdded()) {
                    final SharedPreferences sharedPreferences = this.preferences;
                    String string = sharedPreferences.getString("epg_action_buttons_visibility", "always");
                    final String[] modes = {"always", "hidden", "focus"};
                    final String[] strArr4 = {fragment4.getString(R.string.prefs_epg_action_buttons_mode_always), fragment4.getString(R.string.prefs_epg_action_buttons_mode_hidden), fragment4.getString(R.string.prefs_epg_action_buttons_mode_focus)};
                    // Index of the stored mode, where 0 is "always". For example, "focus" gives 2,
                    // and a value that matches none of the modes keeps 0.
                    int selectedMode = 0;
                    for (int i7 = 0; i7 < 3; i7++) {
                        if (modes[i7].equals(string)) {
                            selectedMode = i7;
                            break;
                        }
                    }
                    AlertBuilder builder4 = fragment4.createDialogBuilder().setTitle(fragment4.getString(R.string.prefs_epg_action_buttons_visibility));
                    // The current mode is preselected, and the listener gets the mode keys, which
                    // line up with the labels.
                    builder4.setSingleChoiceItems(strArr4, selectedMode, new DispatchingClickListener(fragment4, modes, sharedPreferences, this.summaryView, 6));
                    PreferencesFragment.showDialog(builder4.setNegativeButton(android.R.string.cancel, null), null);
                    return;
                } else {
                    return;
                }
            case 6:
                PreferencesFragment fragment5 = this.fragment;
                if (fragment5.isAdded()) {
                    // Lead times in minutes. Each label comes from a plurals resource so its
                    // wording fits the count.
                    final int[] iArr3 = {1, 3, 5, 10, 15};
                    final String[] strArr5 = new String[5];
                    for (int i8 = 0; i8 < 5; i8++) {
                        strArr5[i8] = fragment5.getResources().getQuantityString(R.plurals.minutes, iArr3[i8], Integer.valueOf(iArr3[i8]));
                    }
                    final SharedPreferences sharedPreferences2 = this.preferences;
                    // When nothing is stored the default is 5, which preselects index 2. A stored
                    // value not in the list, such as 7, leaves index 0 (1 minute) preselected.
                    int currentLead = sharedPreferences2.getInt("reminder_lead_time_minutes", 5);
                    int selectedLead = 0;
                    for (int i11 = 0; i11 < 5; i11++) {
                        if (iArr3[i11] == currentLead) {
                            selectedLead = i11;
                            break;
                        }
                    }
                    AlertBuilder builder5 = fragment5.createDialogBuilder().setTitle(fragment5.getString(R.string.prefs_reminder_lead_time));
                    builder5.setSingleChoiceItems(strArr5, selectedLead, new DialogClickListener(fragment5, iArr3, sharedPreferences2, this.summaryView, 3));
                    PreferencesFragment.showDialog(builder5.setNegativeButton(android.R.string.cancel, null), null);
                    return;
                }
                return;
            default:
                PreferencesFragment fragment6 = this.fragment;
                if (!fragment6.premiumActive) {
                    fragment6.showMessage(fragment6.getString(R.string.prefs_stream_format_title));
                    return;
                } else if (fragment6.isAdded()) {
                    String streamDeliveryFormat = AppUtils.getStreamDeliveryFormat(fragment6.requireContext());
                    View inflate2 = LayoutInflater.from(DialogStyler.wrap(fragment6.requireContext())).inflate(R.layout.dialog_buffer_presets, null, false);
                    TextView textView4 = (TextView) inflate2.findViewById(R.id.tvBufferDialogTitle);
                    TextView textView5 = (TextView) inflate2.findViewById(R.id.tvBufferDialogSubtitle);
                    RecyclerView recyclerView2 = (RecyclerView) inflate2.findViewById(R.id.rvBufferPresets);
                    textView4.setText(fragment6.getString(R.string.prefs_stream_format_title));
                    if (textView5 != null) {
                        String string2 = fragment6.getString(R.string.prefs_stream_format_help);
                        textView5.setText(string2);
                        // The subtitle is hidden (8, GONE) when the help text is empty and shown
                        // (0, VISIBLE) otherwise.
                        textView5.setVisibility(string2.isEmpty() ? 8 : 0);
                    }
                    recyclerView2.setLayoutManager(fragment6.createLayoutManager());
                    ArrayList arrayList2 = new ArrayList();
                    boolean equalsIgnoreCase = "hls".equalsIgnoreCase(streamDeliveryFormat);
                    boolean equalsIgnoreCase2 = "ts".equalsIgnoreCase(streamDeliveryFormat);
                    // Exactly one option is marked. HLS is marked only when the stored format
                    // equals "hls" ignoring case; "ts", null or any other value marks TS. For
                    // example, "HLS" marks HLS and "dash" marks TS.
                    if (equalsIgnoreCase2 || !equalsIgnoreCase) {
                        equalsIgnoreCase = false;
                        equalsIgnoreCase2 = true;
                    }
                    arrayList2.add(new PresetOption("ts", fragment6.getString(R.string.prefs_stream_format_ts_label), fragment6.getString(R.string.prefs_stream_format_ts_desc), fragment6.getString(R.string.prefs_timezone_recommended_badge), equalsIgnoreCase2));
                    arrayList2.add(new PresetOption("hls", fragment6.getString(R.string.prefs_stream_format_hls_label), fragment6.getString(R.string.prefs_stream_format_hls_desc), null, equalsIgnoreCase));
                    final AppDialog[] appDialogArr2 = new AppDialog[1];
                    // The listener gets the holder array, which is filled with the dialog once it
                    // has been created.
                    ContentAdapter contentAdapter2 = new ContentAdapter(1, new StreamFormatListener(fragment6, this.preferences, this.summaryView, appDialogArr2, 1), arrayList2);
                    recyclerView2.setAdapter(contentAdapter2);
                    AppDialog createThemedDialog2 = fragment6.createThemedDialog(inflate2, new PreferencesDialogShowListener(fragment6, recyclerView2, contentAdapter2, 2));
                    appDialogArr2[0] = createThemedDialog2;
                    createThemedDialog2.show();
                    fragment6.fitDialogWidth(appDialogArr2[0]);
                    return;
                } else {
                    return;
                }
        }
    }
}
