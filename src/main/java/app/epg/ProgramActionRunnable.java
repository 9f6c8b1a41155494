/*
 * Performs one of two actions on an EPG programme from the TV player: index 0 schedules a
 * reminder, and any other index opens the recording editor. Both paths ask the activity for a
 * ChannelContext matching the programme's channel type and show a toast when there is none. The
 * reminder path builds a ReminderEntity and passes it to the activity's background runner inside a
 * PlaybackTracker. The editor path puts the channel and programme details into Intent extras and
 * releases the player before starting the editor, then rebuilds the player if the launch throws.
 */
package app.epg;

import android.content.Context;
import android.widget.Toast;

import app.analytics.PlaybackTracker;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.Instant;
import org.threeten.bp.ZoneOffset;
import app.util.AppUtils;

import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.TvRecordingEditorActivity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;
import com.albevo.wave_iptv.entity.ReminderEntity;

/**
 * Actions sur un programme EPG (rappel ou enregistrement), choisies par l'index action.
 */
public final class ProgramActionRunnable implements Runnable {

    private final int action;

    private final ProgramInfo program;

    private final VideoPlayerActivity_TV activity;


    public ProgramActionRunnable(VideoPlayerActivity_TV activity, ProgramInfo program, int action) {
        this.action = action;
        this.activity = activity;
        this.program = program;
    }


    @Override
    @SuppressWarnings("unchecked")
    public final void run() {
        switch (action) {
            case 0: {
                int[] table = VideoPlayerActivity_TV.stateTable;
                VideoPlayerActivity_TV activity = this.activity;
                ProgramInfo program = this.program;

                long nowUtc = System.currentTimeMillis();
                // A programme that has already started, including one starting in this very
                // millisecond, gets an error toast instead of a reminder.
                if (program.startUtcMillis <= nowUtc) {
                    AppUtils.makeToast(activity, R.string.error_reminder_past_program, Toast.LENGTH_SHORT).show();
                } else {
                    ChannelContext channelContext = activity.getChannelContext(program.channelType);
                    if (channelContext == null) {
                        AppUtils.makeToast(activity, R.string.error_reminder_action, Toast.LENGTH_SHORT).show();
                    } else {
                        android.content.SharedPreferences prefs = activity.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
                        // Lead time is read from IPTVPrefs with a default of 5 minutes; a negative
                        // stored value is clamped to 0.
                        int leadMinutes = Math.max(prefs.getInt("reminder_lead_time_minutes", 5), 0);
                        // The reminder is due lead minutes before the start but never in the past.
                        // Example: start 10:30, now 10:28, lead 5 gives start minus lead 10:25, so
                        // max picks 10:28 and the reminder is due at once. The 60_000L literal
                        // keeps the multiplication in long.
                        long scheduledUtc = Math.max(nowUtc, program.startUtcMillis - (leadMinutes * 60_000L));
                        // A null or empty title is replaced by a localized placeholder. That same
                        // title string is also passed to PlaybackTracker.
                        String title = !android.text.TextUtils.isEmpty(program.title)
                                ? program.title
                                : activity.getString(R.string.reminder_program_fallback);

                        ReminderEntity reminder = new ReminderEntity();
                        reminder.userId = channelContext.userId;
                        reminder.contentType = "LIVE";
                        // contentId holds the channel id as text, while channelId keeps the
                        // numeric value.
                        reminder.contentId = String.valueOf(channelContext.channel.channelId);
                        reminder.playlistId = channelContext.playlistId;
                        reminder.channelId = channelContext.channel.channelId;
                        reminder.groupId = channelContext.groupId;
                        reminder.isCustomGroupContext = channelContext.isCustomGroupContext;
                        reminder.title = title;
                        reminder.programStartUtcMillis = program.startUtcMillis;
                        reminder.programEndUtcMillis = program.endUtcMillis;
                        reminder.channelName = VideoPlayerActivity_TV.getChannelDisplayName(channelContext.channel);
                        // An empty logo URL is stored as null rather than as an empty string.
                        reminder.channelLogoUrl = !android.text.TextUtils.isEmpty(channelContext.channel.logoUrl) ? channelContext.channel.logoUrl : null;
                        // scheduledAt is a LocalDateTime taken in UTC, so it carries no zone and
                        // reads as UTC wall time.
                        reminder.scheduledAt = ZonedDateTime.ofInstant(Instant.ofEpochMilli(scheduledUtc), ZoneOffset.UTC).toLocalDateTime();
                        reminder.isActive = true;
                        reminder.isRecurring = false;
                        reminder.note = null;
                        // The entity goes to PlaybackTracker with index 12 through
                        // runInBackground, so this method does not wait for it.
                        activity.runInBackground(new PlaybackTracker(activity, channelContext, program, reminder, title,12));
                    }
                }
                break;
            }
            default: {
                int[] table = VideoPlayerActivity_TV.stateTable;
                VideoPlayerActivity_TV activity = this.activity;
                ProgramInfo program = this.program;
                int channelType = program.channelType;

                ChannelContext channelContext = activity.getChannelContext(channelType);
                if (channelContext == null) {
                    AppUtils.makeToast(activity, R.string.recording_editor_missing_context, Toast.LENGTH_SHORT).show();
                } else {
                    // Channel type 1 hides the catch-up panel; every other type hides the guide
                    // panel.
                    if (channelType == 1) {
                        activity.hideCatchupPanel();
                    } else {
                        activity.hideGuidePanel();
                    }

                    android.content.Intent intent = new android.content.Intent(activity, TvRecordingEditorActivity.class);
                    intent.putExtra("extra_user_id", channelContext.userId);
                    intent.putExtra("extra_playlist_id", channelContext.playlistId);
                    intent.putExtra("extra_channel_id", channelContext.channel.channelId);
                    intent.putExtra("extra_channel_tvg_id", channelContext.channel.tvgId);
                    intent.putExtra("extra_group_id", channelContext.groupId);
                    intent.putExtra("extra_is_custom_group_context", channelContext.isCustomGroupContext);
                    intent.putExtra("extra_program_start_utc_millis", program.startUtcMillis);
                    intent.putExtra("extra_program_end_utc_millis", program.endUtcMillis);
                    intent.putExtra("extra_program_title", program.title);
                    intent.putExtra("extra_program_description", program.description);
                    intent.putExtra("extra_channel_name", VideoPlayerActivity_TV.getChannelDisplayName(channelContext.channel));
                    intent.putExtra("extra_channel_logo_url", channelContext.channel.logoUrl);
                    intent.putExtra("extra_program_icon_url", program.iconUrl);
                    intent.putExtra("extra_source_url", channelContext.channel.streamUrl);
                    intent.putExtra("extra_epg_program_id", program.epgProgramId);
                    // The position is saved before the player is released. playerReleasedForEditor
                    // lets the catch block below tell a player released here apart from one that
                    // never existed.
                    try {
                        if (activity.player != null) {
                            activity.savePlaybackPosition();
                            activity.releasePlayer();
                            activity.playerReleasedForEditor = true;
                        }
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        android.util.Log.e("VideoPlayerActivity_TV", "openRecordingEditorFromProgramAction: unable to launch editor", e);
                        // The player is rebuilt only if it is gone and was released for the
                        // editor. If startActivity throws while no player was ever running,
                        // nothing is restarted.
                        if (activity.player == null && activity.playerReleasedForEditor) {
                            activity.initializePlayer();
                            activity.resumePlayback();
                        }
                        // A failed launch reuses the same missing-context message as a missing
                        // channel context.
                        AppUtils.makeToast(activity, R.string.recording_editor_missing_context, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
        }
    }
}
