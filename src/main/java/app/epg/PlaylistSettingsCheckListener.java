/*
 * Reacts to the playlist settings switches and checkboxes, with kind choosing which control is
 * served. Kinds 0 and 1 handle the single and multi auto-update switches, which exclude each
 * other. Kind 2 stores the update-on-startup choice. Any other kind saves the four content
 * category checkboxes as the active playlist's update policy. The fragment's suppressSwitchEvents
 * and suppressCheckBoxEvents flags let code change controls without these handlers reacting.
 */
package app.epg;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.albevo.wave_iptv.PlaylistSettingsFragment;
import com.albevo.wave_iptv.UpdateService;

import app.content.AccessPolicy;
import app.content.ContentPolicyRepository;
import app.session.SessionManager;

/**
 * Écouteur des interrupteurs et cases de mise à jour automatique des playlists.
 */
public final class PlaylistSettingsCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final PlaylistSettingsFragment fragment;

    public PlaylistSettingsCheckListener(PlaylistSettingsFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean checked) {
        switch (kind) {
            case 0:
                PlaylistSettingsFragment fragment = this.fragment;
                // The suppress flag is true while code is changing a switch, so programmatic
                // changes do nothing here.
                if (!fragment.suppressSwitchEvents) {
                    if (checked) {
                        // The multi switch is unchecked under suppression, which keeps its own
                        // handler from running. This branch then does that work itself, calling
                        // disableMultiAutoUpdate before saving the flags as single on, multi off.
                        fragment.suppressSwitchEvents = true;
                        Switch multiAutoUpdate = fragment.multiAutoUpdateSwitch;
                        if (multiAutoUpdate != null) multiAutoUpdate.setChecked(false);
                        fragment.suppressSwitchEvents = false;

                        fragment.disableMultiAutoUpdate();
                        fragment.saveAutoUpdateFlags(true, false);
                        fragment.pendingUpdateToast = true;
                        fragment.scheduleAutoUpdate(true);
                    } else {
                        Switch multiSwitch = fragment.multiAutoUpdateSwitch;
                        boolean isMultiEnabled = multiSwitch != null && multiSwitch.isChecked();
                        // The saved flags keep the multi switch's current state. The schedule is
                        // cancelled only if isAutoUpdateEnabled reports no mode left.
                        fragment.saveAutoUpdateFlags(false, isMultiEnabled);
                        if (!fragment.isAutoUpdateEnabled()) {
                            fragment.pendingUpdateToast = false;
                            fragment.cancelAutoUpdate();
                        }
                    }
                }
                break;
            case 1:
                PlaylistSettingsFragment fragment_2 = this.fragment;
                if (!fragment_2.suppressSwitchEvents) {
                    if (checked) {
                        // This is the same exclusion from the other side: the single switch is
                        // cleared under suppression, and the flags are saved as single off, multi
                        // on.
                        fragment_2.suppressSwitchEvents = true;
                        Switch singleAutoUpdate = fragment_2.activeOnlySwitch;
                        if (singleAutoUpdate != null) singleAutoUpdate.setChecked(false);
                        fragment_2.suppressSwitchEvents = false;

                        fragment_2.saveAutoUpdateFlags(false, true);

                        Context context = fragment_2.getContext();
                        if (context != null) {
                            // Scheduling needs a Context, so a detached fragment saves the flags
                            // but schedules nothing.
                            UpdateService.scheduleMultiAutoUpdate(context);
                        }
                    } else {
                        fragment_2.disableMultiAutoUpdate();
                        fragment_2.saveAutoUpdateFlags(false, false);
                        // Turning multi off clears both flags, then cancels only if no other mode
                        // keeps auto update on.
                        if (!fragment_2.isAutoUpdateEnabled()) {
                            fragment_2.cancelAutoUpdate();
                        }
                    }
                }
                break;
            case 2:
                Context context_3 = this.fragment.getContext();
                if (context_3 != null) {
                    // The value is written to the IPTVPrefs file under update_on_startup; apply
                    // saves it asynchronously.
                    SharedPreferences prefs = context_3.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor_4 = prefs.edit();
                    editor_4.putBoolean("update_on_startup", checked);
                    editor_4.apply();
                }
                break;
            default:
                PlaylistSettingsFragment fragment_5 = this.fragment;
                if (!fragment_5.suppressCheckBoxEvents) {
                    // All four checkboxes must exist; if any is null, nothing is saved.
                    if (fragment_5.autoUpdateFilmsCheckBox != null &&
                        fragment_5.autoUpdateSeriesCheckBox != null &&
                        fragment_5.autoUpdateChannelsCheckBox != null &&
                        fragment_5.autoUpdateEpgCheckBox != null) {

                        try {
                            if (fragment_5.getContext() != null) {
                                long playlistId = SessionManager.getInstance(fragment_5.requireContext()).getActivePlaylistId();
                                ContentPolicyRepository contentPolicyRepository = new ContentPolicyRepository(fragment_5.requireContext());

                                // The argument order is films, series, channels, EPG, matching the
                                // four checkbox states.
                                AccessPolicy accessPolicy = new AccessPolicy(
                                    fragment_5.autoUpdateFilmsCheckBox.isChecked(),
                                    fragment_5.autoUpdateSeriesCheckBox.isChecked(),
                                    fragment_5.autoUpdateChannelsCheckBox.isChecked(),
                                    fragment_5.autoUpdateEpgCheckBox.isChecked()
                                );
                                // The selection is applied to the active playlist first, then
                                // stored as its default update policy.
                                contentPolicyRepository.applySelection(playlistId, accessPolicy);

                                contentPolicyRepository.saveDefaultUpdatePolicy(playlistId);

                                // Logs the four checkbox states after saving.
                                Log.d("FadeMove", "Pr\u00c3\u0192\u00c2\u00a9f\u00c3\u0192\u00c2\u00a9rences de cat\u00c3\u0192\u00c2\u00a9gories sauvegard\u00c3\u0192\u00c2\u00a9es: Films=" +
                                                         fragment_5.autoUpdateFilmsCheckBox.isChecked() +
                                                         ", S\u00c3\u0192\u00c2\u00a9ries=" + fragment_5.autoUpdateSeriesCheckBox.isChecked() +
                                                         ", Cha\u00c3\u0192\u00c2\u00aenes=" + fragment_5.autoUpdateChannelsCheckBox.isChecked() +
                                                         ", EPG=" + fragment_5.autoUpdateEpgCheckBox.isChecked());
                            }
                        } catch (Exception e) {
                        }
                    }
                }
                break;
        }
    }
}
