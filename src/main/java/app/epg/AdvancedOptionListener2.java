/*
 * Forwards switch changes to one of five player options chosen by kind. Kinds 0 to 3 store a
 * decoder-related boolean and then call applyDecoderPreferences on the player. Any other kind
 * stores the strict IDR start flag, clears the cached HLS and media source factories, and restarts
 * playback when a player is active. Every branch first compares the new state with flags[0], so a
 * callback that repeats the current state does nothing. The state label is optional and, when
 * present, switches between the active and inactive strings.
 */
package app.epg;

import android.content.SharedPreferences;
import android.util.Log;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import app.iptv.DataSourceFactories;
import app.util.AppPreferences;

// Shared OnCheckedChangeListener for the player's advanced option switches; kind selects which option is toggled.
public final class AdvancedOptionListener2 implements CompoundButton.OnCheckedChangeListener {

    /**
     * Picks the branch: 0 is decoder reuse disabled, 1 software audio decoders, 2 software video
     * decoders, 3 HEVC hardware decoders disabled, and any other value strict IDR start.
     */
    public final int kind;
    public final VideoPlayerActivity_TV player;
    /**
     * One-element holder of the last applied state, shared by reference with whoever built the
     * listener, so writes to slot 0 here are visible to it.
     */
    public final boolean[] flags;
    /**
     * May be null; every branch checks before setting text.
     */
    public final TextView stateLabel;
    /**
     * Its preferences field is cast to SharedPreferences on every write.
     */
    public final AppPreferences prefsHolder;

    public AdvancedOptionListener2(final VideoPlayerActivity_TV player, final boolean[] flags, final TextView stateLabel, final AppPreferences prefsHolder, final int kind) {
        this.kind = kind;
        this.player = player;
        this.flags = flags;
        this.stateLabel = stateLabel;
        this.prefsHolder = prefsHolder;
    }

    /**
     * <p>Listener raised when the checked state of a compound button changes.</p>
     *
     * @param buttonView The compound button view whose state has changed.
     * @param isChecked  The new checked state of buttonView.
     */
    @Override
    public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        AppPreferences playerPrefs = this.prefsHolder;
        // Inactive text is the default and is replaced by the active string only when isChecked is
        // true.
        int stringResId = R.string.advanced_option_state_inactive;
        TextView tv = this.stateLabel;
        boolean[] updates = this.flags;
        VideoPlayerActivity_TV activityContext;
        switch (this.kind) {
            case 0:
                activityContext = this.player;
                final int[] j = VideoPlayerActivity_TV.intTable;
                // Change guard: with flags[0] already true, a callback carrying true skips the
                // label, the preference write and the reapply.
                if (updates[0] != isChecked) {
                    updates[0] = isChecked;
                    if (tv != null) {
                        tv.setText(activityContext.getString(isChecked
                                ? R.string.advanced_option_state_active
                                : stringResId));
                    }
                    // The log value is the new checked state, which for this option means reuse is
                    // disabled when true.
                    Log.d("VideoPlayerActivity_TV", "AdvancedOptions: decoder reuse disabled=" + isChecked);
                    ((SharedPreferences) playerPrefs.preferences)
                            .edit()
                            .putBoolean("decoder_reuse_disabled", isChecked)
                            .apply();
                    // Runs after the edit; SharedPreferences.apply updates the in-memory values at
                    // once and only delays the disk write, so reads through the same preferences
                    // already see the new value.
                    activityContext.applyDecoderPreferences();
                }
                break;
            case 1:
                activityContext = this.player;
                int[] audioColumnResId = VideoPlayerActivity_TV.intTable;
                if (updates[0] != isChecked) {
                    updates[0] = isChecked;
                    if (tv != null) {
                        tv.setText(activityContext.getString(isChecked
                                ? R.string.advanced_option_state_active
                                : stringResId));
                    }
                    ((SharedPreferences) playerPrefs.preferences)
                            .edit()
                            .putBoolean("prefer_software_audio_decoders_tv", isChecked)
                            .putBoolean("prefer_software_audio_decoders", isChecked)
                            .apply();
                    // The tv-specific key and the plain key above both get the same value; the
                    // caution toast appears only when the option is turned on, not when it is
                    // turned off.
                    if (isChecked) {
                        Toast.makeText(activityContext, activityContext.getString(R.string.advanced_option_caution_audio_software), Toast.LENGTH_SHORT).show();
                    }
                    // Same reapply as kind 0, done after both keys are stored.
                    activityContext.applyDecoderPreferences();
                }
                break;
            case 2:
                activityContext = this.player;
                final int[] k = VideoPlayerActivity_TV.intTable;
                if (updates[0] != isChecked) {
                    updates[0] = isChecked;
                    if (tv != null) {
                        tv.setText(activityContext.getString(isChecked
                                ? R.string.advanced_option_state_active
                                : stringResId));
                    }
                    ((SharedPreferences) playerPrefs.preferences)
                            .edit()
                            .putBoolean("prefer_software_video_decoders_tv", isChecked)
                            .putBoolean("prefer_software_video_decoders", isChecked)
                            .apply();
                    // Caution toast only on enabling; disabling software video decoders shows
                    // nothing.
                    if (isChecked) {
                        Toast.makeText(activityContext, activityContext.getString(R.string.advanced_option_caution_video_software), Toast.LENGTH_SHORT).show();
                    }
                    activityContext.applyDecoderPreferences();
                }
                break;
            case 3:
                activityContext = this.player;
                final int[] l = VideoPlayerActivity_TV.intTable;
                if (updates[0] != isChecked) {
                    updates[0] = isChecked;
                    if (tv != null) {
                        tv.setText(activityContext.getString(isChecked
                                ? R.string.advanced_option_state_active
                                : stringResId));
                    }
                    ((SharedPreferences) playerPrefs.preferences).edit().putBoolean("disable_hevc_hardware_decoders", isChecked).apply();
                    // HEVC caution is shown only when hardware HEVC decoding is being disabled.
                    if (isChecked) {
                        Toast.makeText(activityContext, activityContext.getString(R.string.advanced_option_caution_hevc_hw), Toast.LENGTH_SHORT).show();
                    }
                    activityContext.applyDecoderPreferences();
                }
                break;
            default:
                activityContext = this.player;
                int[] hlsColumnResId = VideoPlayerActivity_TV.intTable;
                if (updates[0] != isChecked) {
                    updates[0] = isChecked;
                    if (tv != null) {
                        tv.setText(activityContext.getString(isChecked
                                ? R.string.advanced_option_state_active
                                : stringResId));
                    }
                    // This branch does not call applyDecoderPreferences; it resets the source
                    // factories and restarts playback instead.
                    Log.d("VideoPlayerActivity_TV", "AdvancedOptions: strict IDR start=" + isChecked);
                    ((SharedPreferences) playerPrefs.preferences).edit().putBoolean("strict_idr_start_enabled", isChecked).apply();
                    // Creates the holder on demand so the two field writes below never run against
                    // null.
                    if (activityContext.dataSourceFactories == null) {
                        activityContext.dataSourceFactories = new DataSourceFactories(activityContext);
                    }
                    // Both cached factories on the holder are set to null, while the holder itself
                    // is kept.
                    activityContext.dataSourceFactories.hlsFactory = null;
                    activityContext.dataSourceFactories.mediaSourceFactory = null;
                    // With no active player nothing restarts; only the stored flag and the cleared
                    // factories change. The string passed to restartPlayback names the trigger.
                    if (activityContext.activePlayer != null) {
                        activityContext.restartPlayback("strict-idr-toggle");
                    }
                }
                break;
        }
    }
}
