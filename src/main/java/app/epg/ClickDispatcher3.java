/*
 * Holds three untyped references and a kind that is fixed at construction. onClick switches on the
 * kind and casts target, payload and extra to whatever that kind's creator passed, so a wrong
 * pairing fails with a ClassCastException at click time. Most kinds dismiss the dialog they belong
 * to, either before or after acting.
 */
package app.epg;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.dialog.AlertBuilder;
import app.dialog.AppDialog;
import app.util.AppPreferences;
import app.util.AppUtils;
import app.util.PlayerOptionListener;
import app.zalririx.WaveOrderItem;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.zalririx.ZalriRixSettingsFragment;

/**
 * Merged click listener; kind picks the screen and how the three arguments are cast (the first
 * commit's ButtonClickListener holds the same kinds). Kinds nothing creates throw.
 * Kind 2: a films group row (GroupAdapter2) loads that group. Kind 9: the VOD player's passthrough
 * dialog OK applies the switch. Kind 10: the VOD player's buffer-profile row opens the profile list.
 * Kind 14: a channel row of the live player's channel dialog plays it. Kind 15: the ZalriRix custom
 * groups dialog's save stores each group's visibility. Kind 17: the built-in player row of the
 * external-player chooser starts the player's intent.
 * Kind 16: a player row of the external-player chooser (PlayerOptionAdapter): the chooser dialog
 * closes and the listener gets the chosen player.
 */
public final class ClickDispatcher3 implements View.OnClickListener {
    /**
     * Per kind, this is the listener, adapter, activity or fragment that receives the click.
     */
    public final Object target;
    public final Object payload;
    public final Object extra;
    public final int kind;

    public ClickDispatcher3(Object target, Object payload, Object extra, int kind) {
        this.target = target;
        this.payload = payload;
        this.extra = extra;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 16: {
                AppDialog[] dialogs = (AppDialog[]) extra;
                // The array may be empty or hold null; the dialog is dismissed only when one is
                // present.
                if (dialogs != null && dialogs.length > 0 && dialogs[0] != null) dialogs[0].dismiss();
                ((PlayerOptionListener) target).onOptionSelected((ResolveInfo) payload);
                return;
            }
            case 2: {
                FilmsCallback listener = ((GroupAdapter2) target).listener;
                // With no listener, the click does nothing.
                if (listener != null) {
                    listener.activity.loadGroup(((GroupEntity) payload).getId(), (String) extra, listener.activity.contentType);
                }
                return;
            }
            case 9: {
                VideoPlayerActivity activity = (VideoPlayerActivity) target;
                // The switch state is read when OK is clicked, not when the switch was toggled.
                boolean checked = ((Switch) payload).isChecked();
                // Changing the state restarts playback, so the position is saved first; an
                // unchanged "on" retries after an earlier PCM fallback.
                if (checked != activity.audioPassthroughEnabled) {
                    activity.savePlaybackState("passthrough-toggle");
                    // Turning passthrough on when capabilities are known and passthrough is
                    // unavailable shows an error, forces the preference off, and skips the reload.
                    // When capabilities are null, the request is accepted.
                    if (checked && activity.audioCapabilities != null && !activity.audioPassthroughAvailable) {
                        Toast.makeText(activity, activity.getString(R.string.audio_passthrough_toggle_error), Toast.LENGTH_LONG).show();
                        AppPreferences.getInstance(activity).setAudioPassthroughEnabled(false);
                        activity.audioPassthroughEnabled = false;
                        activity.refreshAudioState();
                    } else {
                        AppPreferences.getInstance(activity).setAudioPassthroughEnabled(checked);
                        activity.audioPassthroughEnabled = checked;
                        // Both fallback flags are cleared so the reload starts from the newly
                        // chosen setting.
                        activity.audioFallbackPcm = false;
                        activity.audioFallbackActive = false;
                        activity.refreshAudioState();
                        Toast.makeText(activity, activity.getString(R.string.audio_passthrough_restart_notice), Toast.LENGTH_SHORT).show();
                        activity.reloadAfterChange("passthrough-toggle");
                    }
                } else if (checked && activity.audioFallbackPcm) {
                    // When the switch is unchanged and off, or on with no fallback, only the
                    // dismissal below happens.
                    activity.audioFallbackPcm = false;
                    activity.audioFallbackActive = false;
                    activity.reloadAfterChange("passthrough-retry");
                }
                ((AppDialog) extra).dismiss();
                return;
            }
            case 10: {
                VideoPlayerActivity vod = (VideoPlayerActivity) target;
                // A finishing player opens no dialog.
                if (vod.isFinishing()) return;
                SharedPreferences prefs = vod.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
                // May be null when nothing is stored; the selected flags and the index loop then
                // match no preset.
                String current = AppUtils.getSecurePreference(prefs, "vod");
                View content = LayoutInflater.from(vod).inflate(R.layout.dialog_buffer_presets, null, false);
                AppDialog dialog = new AlertBuilder(vod, R.style.AlertDialogTheme).setView(content).create();
                TextView title = content.findViewById(R.id.tvBufferDialogTitle);
                TextView subtitle = content.findViewById(R.id.tvBufferDialogSubtitle);
                RecyclerView list = content.findViewById(R.id.rvBufferPresets);
                if (title != null) title.setText(R.string.prefs_buffer_settings_vod_title);
                if (subtitle != null) {
                    subtitle.setText(R.string.prefs_buffer_settings_vod_desc);
                    subtitle.setVisibility(View.VISIBLE);
                }
                ArrayList<PresetOption> presets = new ArrayList<>();
                // Only "auto" carries a badge. The last argument marks the preset equal to the
                // stored key.
                presets.add(new PresetOption("auto", vod.getString(R.string.prefs_buffer_auto), vod.getString(R.string.prefs_buffer_auto_subtitle), vod.getString(R.string.prefs_timezone_recommended_badge), "auto".equals(current)));
                presets.add(new PresetOption("large", vod.getString(R.string.prefs_buffer_large), vod.getString(R.string.prefs_buffer_conservative_subtitle), null, "large".equals(current)));
                presets.add(new PresetOption("very_large", vod.getString(R.string.prefs_buffer_very_large), vod.getString(R.string.prefs_buffer_maximum_subtitle), null, "very_large".equals(current)));
                // A stored key that matches no preset leaves "auto" selected.
                int index = 0;
                // At most one preset can match because the keys are distinct. Example: a stored
                // "large" gives index 1.
                for (int i = 0; i < presets.size(); i++) {
                    if (TextUtils.equals(presets.get(i).value, current)) index = i;
                }
                // The same one-element array is given to both the adapter and the show listener,
                // so both see the current selection.
                int[] selectedIndex = {index};
                list.setLayoutManager(new LinearLayoutManager(vod));
                list.setAdapter(new OptionListAdapter(vod, presets, selectedIndex, current, prefs, (TextView) payload,
                        new DispatchTask(vod, extra, payload, 28), dialog, 0));
                dialog.setOnShowListener(new RecyclerShowListener(0, list, selectedIndex));
                dialog.setOnDismissListener(new VideoPlayerDismissListener(vod, 8));
                dialog.show();
                return;
            }
            case 14: {
                ((Dialog) payload).dismiss();
                ((VideoPlayerActivity_TV) ((MultiTypeAdapter) target).owner).playChannel((ChaineTVEntity) extra);
                return;
            }
            // Stores each group's flag and applies the edit, then closes the dialog and refreshes.
            case 15: {
                ZalriRixSettingsFragment fragment = (ZalriRixSettingsFragment) target;
                SharedPreferences.Editor editor = fragment.prefs.edit();
                for (WaveOrderItem item : (ArrayList<WaveOrderItem>) payload) {
                    // Example: a group with customId 5 is stored under
                    // "my_wave_custom_group_visible_5".
                    editor.putBoolean("my_wave_custom_group_visible_" + item.order.customId, item.enabled);
                }
                // apply updates the in-memory preferences at once and writes to disk later, so
                // refresh already reads the new flags.
                editor.apply();
                ((AppDialog) extra).dismiss();
                fragment.refresh();
                return;
            }
            case 17: {
                ((Activity) target).startActivity((Intent) payload);
                // The chooser closes only after the player's intent has been started.
                AppDialog[] dialogs = (AppDialog[]) extra;
                if (dialogs != null && dialogs.length > 0 && dialogs[0] != null) dialogs[0].dismiss();
                return;
            }
            default:
                // A kind no case handles throws here when clicked, not when the listener is
                // created.
                throw new IllegalStateException("ClickDispatcher3 kind " + kind + " is not written");
        }
    }
}
