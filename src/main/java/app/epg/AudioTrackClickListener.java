/*
 * Handles a click on one audio track row in the TV player's track list. When the listener is built
 * without passthrough support, it only shows a toast. Otherwise it moves the adapter highlight,
 * then either restarts or rebuilds the player for passthrough, or applies a Media3 override for
 * the chosen track and arms a delayed check of the switch. All player state lives in fields of
 * VideoPlayerActivity_TV, which this listener reads and writes directly, and every path through
 * the enabled branch ends with row refreshes and a posted TaskRunnable.
 */
package app.epg;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.media3.common.Format;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.TrackSelectionParameters;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import app.util.AppPreferences;

import java.util.Collections;
import java.util.Locale;

/**
 * Clic sur une piste audio : gere le passthrough puis selectionne la piste.
 * Passthrough non pris en charge → message d'erreur. Retente le passthrough
 * si pas encore actif.
 */
public final class AudioTrackClickListener implements View.OnClickListener {
    public final TrackAdapter adapter;
    public final boolean passthroughEnabled;
    public final int position;
    public final TrackGroupInfo trackGroupInfo;
    public final RecyclerView recyclerView;

    public AudioTrackClickListener(TrackAdapter adapter, boolean passthroughEnabled, int position, TrackGroupInfo trackGroupInfo, RecyclerView recyclerView) {
        this.adapter = adapter;
        this.passthroughEnabled = passthroughEnabled;
        this.position = position;
        this.trackGroupInfo = trackGroupInfo;
        this.recyclerView = recyclerView;
    }

    @Override
    public void onClick(View v) {
        VideoPlayerActivity_TV activity = adapter.activity;
        if (!passthroughEnabled) {
            Toast.makeText(activity, activity.getString(R.string.audio_passthrough_status_not_supported), Toast.LENGTH_SHORT).show();
        } else {
            // The highlight moves before the labeled block, so it stays on the clicked row even
            // when the block exits early through a restart, a rebuild or a toast.
            int previous = adapter.selectedIndex;
            int position = this.position;
            adapter.selectedIndex = position;
            selectTrack: {
                if (activity.player != null) {
                    // This is captured before the override so that playback can be resumed
                    // afterwards if it was running.
                    boolean wasPlaying = activity.player.getPlayWhenReady();
                    TrackGroupInfo trackGroupInfo = this.trackGroupInfo;
                    TrackGroup trackGroup = trackGroupInfo.trackGroup;
                    int trackIndex = trackGroupInfo.index;
                    Format format = trackGroup.getFormat(trackIndex);
                    if (format != null) {
                        activity.audioLanguage = format.language;
                        activity.audioMimeType = format.sampleMimeType;
                        activity.audioChannelCount = format.channelCount;
                    }
                    // A support value of 1 marks a passthrough track. If passthrough is not yet
                    // both enabled and applied, the choice is saved to preferences and the player
                    // is restarted instead of overriding the track.
                    if (trackGroupInfo.support == 1 && activity.passthroughCapable) {
                        if (!(activity.passthroughEnabled && activity.passthroughApplied)) {
                            AppPreferences.forContext(activity).setAudioPassthrough(true);
                            activity.passthroughEnabled = true;
                            activity.passthroughApplied = true;
                            activity.passthroughReady = false;
                            activity.passthroughFallback = false;
                            activity.restartWithPassthrough();
                            break selectTrack;
                        }
                    } else if (trackGroupInfo.support == 1 && !activity.passthroughCapable) {
                        Toast.makeText(activity, activity.getString(R.string.audio_passthrough_status_not_supported), Toast.LENGTH_SHORT).show();
                        break selectTrack;
                    }
                    // If passthrough is already set up and the track's mime type is in the
                    // passthrough list, the player may be rebuilt once more, as
                    // canRetryPassthrough allows, before falling back to a plain override.
                    if (activity.passthroughReady && activity.passthroughEnabled && activity.passthroughCapable && format != null && (VideoPlayerActivity_TV.findPassthroughIndex(format.sampleMimeType) != -1)) {
                        long now = SystemClock.elapsedRealtime();
                        if (activity.canRetryPassthrough(now)) {
                            activity.passthroughRetryCount++;
                            activity.lastPassthroughRetryTime = now;
                            activity.passthroughReady = false;
                            activity.passthroughFallback = false;
                            Log.w("VideoPlayerActivity_TV", "Audio passthrough retry requested by user selection; rebuilding");
                            activity.reinitializePlayer();
                            break selectTrack;
                        }
                    }
                    TrackSelectionOverride override = new TrackSelectionOverride(trackGroup, Collections.singletonList(Integer.valueOf(trackIndex)));
                    // Track type 1 is audio in Media3. Earlier audio overrides are cleared and the
                    // audio type is re-enabled, so only the new single-track override applies.
                    TrackSelectionParameters params = activity.player.getTrackSelectionParameters().buildUpon().clearOverridesOfType(1).setTrackTypeDisabled(1, false).setOverrideForType(override).build();
                    activity.player.setTrackSelectionParameters(params);
                    if (wasPlaying) {
                        activity.player.play();
                    }
                    String mime = trackGroup.getFormat(trackIndex).sampleMimeType;
                    // The mime type is lower-cased with Locale.ROOT before the lookup, and an
                    // empty or null mime type counts as not passthrough.
                    boolean isPassthrough = TextUtils.isEmpty(mime) ? false : VideoPlayerActivity_TV.PASSTHROUGH_MIME_TYPES.contains(mime.toLowerCase(Locale.ROOT));
                    // Switch monitoring is armed for any non-passthrough track, and for a
                    // passthrough track only while the audio dialog is not shown.
                    if ((isPassthrough ? !activity.isDialogShown("audio-dialog") : true) && activity.player != null) {
                        activity.audioSwitchGeneration++;
                        activity.audioSwitchStartPosition = activity.player.getCurrentPosition();
                        activity.audioSwitchWatching = wasPlaying;
                        activity.audioSwitchPending = true;
                        // For example, a click at elapsed time 10000 ms sets the deadline to
                        // 12500, and the check is posted to run at about 13500.
                        activity.trackSwitchDeadline = SystemClock.elapsedRealtime() + 2500;
                        // The incremented generation is handed to the runnable as a token. Any
                        // check still queued is removed first, so only the latest switch has a
                        // pending check.
                        final int token = activity.audioSwitchGeneration;
                        if (activity.handler != null) {
                            if (activity.pendingTrackSwitch != null) {
                                activity.handler.removeCallbacks(activity.pendingTrackSwitch);
                            }
                            activity.pendingTrackSwitch = new VideoPlayerRunnable(activity, token, 14);
                            activity.handler.postDelayed(activity.pendingTrackSwitch, 3500);
                        }
                    }
                }
            }
            if (previous != position) {
                adapter.notifyItemChanged(previous);
            }
            // The clicked row is always redrawn; the previous row is redrawn only when it differs.
            adapter.notifyItemChanged(position);
            RecyclerView recyclerView = this.recyclerView;
            recyclerView.post(new TaskRunnable(adapter, recyclerView, 6));
        }
    }
}
