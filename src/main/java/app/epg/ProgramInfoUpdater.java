/*
 * Pushes one channel's EPG program into the TV player's info views. It first drops work for a
 * finishing or destroyed activity, or for a channel that is no longer current. It then fills
 * title, description and times, and refreshes the timeshift window unless catch-up is in use.
 * Finally it sets the live indicator and percent progress and calls onProgramInfoUpdated. A null
 * program resets the views and the program window instead.
 */
package app.epg;

import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.media3.common.Player;

import app.util.AppUtils;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import java.util.Date;

public final class ProgramInfoUpdater implements Runnable {

    public final ChaineTVEntity channel;
    /**
     * The indicator, progress bar and percent views are null-checked before use. Title,
     * description and time views are used directly and must not be null.
     */
    public final TextView descriptionView;
    public final TextView indicatorView;
    public final VideoPlayerActivity_TV activity;
    public final EPGEntity program;
    public final ProgressBar progressBar;
    public final TextView percentView;
    public final TextView timeView;
    public final TextView titleView;

    public ProgramInfoUpdater(VideoPlayerActivity_TV activity, ChaineTVEntity channel, EPGEntity program, TextView titleView, TextView descriptionView, TextView timeView, TextView indicatorView, ProgressBar progressBar, TextView percentView) {
        this.channel = channel;
        this.descriptionView = descriptionView;
        this.indicatorView = indicatorView;
        this.activity = activity;
        this.program = program;
        this.progressBar = progressBar;
        this.percentView = percentView;
        this.timeView = timeView;
        this.titleView = titleView;
    }

    @Override
    public final void run() {
        int[] indexTable = VideoPlayerActivity_TV.indexTable;
        final VideoPlayerActivity_TV activity = this.activity;
        if (activity.isFinishing() || activity.isDestroyed()) {
          return;
        } else if (activity.currentChannel == null || (this.channel != null && this.channel.channelId == activity.currentChannel.channelId)) {
          activity.updateChannelLogo(this.channel != null ? this.channel.logoUrl : null);
          ChaineTVEntity channel = this.channel;
          EPGEntity program = this.program;
          TextView titleView = this.titleView;
          TextView descriptionView = this.descriptionView;
          TextView timeView = this.timeView;
          TextView indicatorView = this.indicatorView;
          ProgressBar progressBar = this.progressBar;
          TextView percentView = this.percentView;

          if (program != null) {
            activity.setCurrentProgram(program);
            // An empty title falls back to the "no information" string; an empty description shows
            // as blank.
            String title2display = (!TextUtils.isEmpty(program.title)) ? program.title : activity.getString(R.string.btn_pas_dinformation);
            titleView.setText(title2display);
            String description2display = (!TextUtils.isEmpty(program.description)) ? program.description : "";
            descriptionView.setText(description2display);

            java.text.DateFormat timeFormat = new java.text.SimpleDateFormat(AppUtils.getTimeFormatPattern(activity), java.util.Locale.getDefault());
            timeFormat.setTimeZone(java.util.TimeZone.getDefault());
            // Start and stop are shifted by adjustForTimeOffset. The same shift is applied to the
            // current time below, so every comparison uses one timebase.
            long startTimeToDisplay = AppUtils.adjustForTimeOffset(activity, ProgramInfoTask.parseTime(program.startTime));
            long endTimeToDisplay = AppUtils.adjustForTimeOffset(activity, ProgramInfoTask.parseTime(program.stopTime));
            String displayedTimes = timeFormat.format(new Date(startTimeToDisplay)) + " - " + timeFormat.format(new Date(endTimeToDisplay));
            timeView.setText(displayedTimes);

            String selectedUrl = activity.currentStreamUrl;
            // When currentStreamUrl is empty, the URI of the player's current media item is used
            // instead. Each step of that chain is null-checked.
            if (TextUtils.isEmpty(selectedUrl) && activity.player != null && activity.player.getCurrentMediaItem() != null && activity.player.getCurrentMediaItem().localConfiguration != null && activity.player.getCurrentMediaItem().localConfiguration.uri != null) {
              selectedUrl = activity.player.getCurrentMediaItem().localConfiguration.uri.toString();
            }

            boolean isArchiveOrCatchup = activity.getSessionController().isCatchupUrl(selectedUrl);
            // The timeshift window follows the program only for a non-catch-up URL with catch-up
            // inactive. This leaves any catch-up session's own window untouched.
            boolean canUseCatchupWindow = !isArchiveOrCatchup && !activity.catchupActive;
            if (canUseCatchupWindow) {
              activity.programStartTime = startTimeToDisplay;
              activity.programEndTime = endTimeToDisplay;
              activity.updateTimeshiftWindow();
              Player playerForCatchup = activity.player;
              // With no player, the seek position is set to 0.
              activity.updateSeekPosition(playerForCatchup != null ? playerForCatchup.getCurrentPosition() : 0L);
              activity.updateTimeshiftControls(false);
            }

            long displayTime = System.currentTimeMillis();
            displayTime = AppUtils.adjustForTimeOffset(activity, displayTime);
            // A program is running when catch-up is off and start <= now < end, with the end
            // excluded.
            boolean isCurrentlyRunning = !activity.catchupActive && displayTime >= startTimeToDisplay && displayTime < endTimeToDisplay;
            if (indicatorView != null) indicatorView.setVisibility(isCurrentlyRunning ? View.VISIBLE : View.GONE);
            int percentage = 0;

            if (endTimeToDisplay > startTimeToDisplay) {
              // Now is clamped into [start, end], so the result stays between 0 and 100. Example:
              // start 0, end 3600000 and now 900000 give 900000*100/3600000 = 25.
              long clampedNow = Math.max(startTimeToDisplay, Math.min(displayTime, endTimeToDisplay));
              long durationMillis = Math.max(1, endTimeToDisplay - startTimeToDisplay);
              long elapsedMillis = clampedNow - startTimeToDisplay;
              percentage = (int) ((elapsedMillis * 100L) / durationMillis);
            }

            if (progressBar != null) {
              // The bar shows only for a running program with a positive length. Otherwise it is
              // reset to 0 and hidden.
              if (isCurrentlyRunning && endTimeToDisplay > startTimeToDisplay) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(Math.max(0, Math.min(100, percentage)));
              } else {
                progressBar.setProgress(0);
                progressBar.setVisibility(View.GONE);
              }
            }

            if (percentView != null) {
              if (isCurrentlyRunning && endTimeToDisplay > startTimeToDisplay) {
                percentView.setVisibility(View.VISIBLE);
                percentView.setText(percentage + "%");
              } else {
                percentView.setVisibility(View.GONE);
              }
            }

            // The activity is notified only after all views are updated.
            activity.onProgramInfoUpdated(channel, program);
          } else {
            // With no program, the current program, title, description, times, program window and
            // every indicator are reset. The activity is then notified with null.
            activity.setCurrentProgram(null);
            activity.setCurrentProgram(null);
            titleView.setText(activity.getString(R.string.btn_pas_dinformation));
            descriptionView.setText("");
            timeView.setText("");
            activity.clearProgramWindow();
            if (indicatorView != null) indicatorView.setVisibility(View.GONE);
            if (progressBar != null) {
              progressBar.setProgress(0);
              progressBar.setVisibility(View.GONE);
            }
            if (percentView != null) percentView.setVisibility(View.GONE);
            activity.onProgramInfoUpdated(channel, null);
          }
        }
    }
}
