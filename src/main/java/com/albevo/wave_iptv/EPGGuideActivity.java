/*
 * Shows the programme guide screen with a live player. onCreate builds an ExoPlayer for a stream
 * URL taken from a string resource and plays it if the URL is non-empty. It then registers one
 * shared scroll listener, given a list of the timeline and channel RecyclerViews, on both views,
 * and starts an EpgLoadTask3 with this activity. buildTimeline, a static helper taking the
 * activity, makes half-hour labels for a time span, installs them in the timeline and records the
 * span's start in the static currentDate. onResume places the current-time indicator and posts an
 * updater, which onPause removes. onDestroy releases the player.
 */
package com.albevo.wave_iptv;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.epg.EpgLoadTask3;
import androidx.emoji2.text.l_2;
import androidx.leanback.app.h_2;
import androidx.leanback.app.p_2;
import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.epg.GroupAdapter;
import app.epg.MultiViewAdapter;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.util.AppUtils;
import app.util.DeviceSupport;

public class EPGGuideActivity extends BaseActivity {
    public RecyclerView channelList;
    public MultiViewAdapter channelAdapter;
    public ExoPlayer player;
    public PlayerView playerView;

    /**
     * Example: start 14:25 and end 16:10 align to 15:00 and give the labels 15:00, 15:30 and
     * 16:00, because 16:30 is after the end. A label landing exactly on end is kept. When start >
     * end, the list is empty, but the adapter is still replaced and currentDate still set.
     */
    public static void buildTimeline(EPGGuideActivity activity, long start, long end) {
        ArrayList<String> timeline = new ArrayList<>();

        if (start <= end) {
            Calendar startTime = Calendar.getInstance();
            startTime.setTimeInMillis(start);

            // Align to the next full hour if the start time has minutes
            if (startTime.get(Calendar.MINUTE) != 0) {
                // Always move to the next :00. For example, 14:25 becomes 15:00.
                startTime.add(Calendar.HOUR, 1);
                // Only the minute is reset, so the seconds and milliseconds of start carry into
                // every label instant.
                startTime.set(Calendar.MINUTE, 0);
            }

            Calendar endTime = Calendar.getInstance();
            endTime.setTimeInMillis(end);

            SimpleDateFormat timeSdf = new SimpleDateFormat(AppUtils.getTimeFormatPattern(activity), Locale.getDefault());
            DateFormat dateSdf = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());

            while (!startTime.after(endTime)) {
                String formattedTime = timeSdf.format(startTime.getTime());
                // Check if it's the start of a new day
                if (startTime.get(Calendar.HOUR_OF_DAY) == 0 && startTime.get(Calendar.MINUTE) == 0) {
                    String formattedDate = dateSdf.format(startTime.getTime());
                    timeline.add(formattedDate + " " + formattedTime);
                } else {
                    timeline.add(formattedTime);
                }
                startTime.add(Calendar.MINUTE, 30);
            }
        }

        // Holds the unaligned start, not the first label's time.
        currentDate = new Date(start);

        // Each call sets a new layout manager and adapter on the timeline, replacing the empty one
        // set up in onCreate.
        RecyclerView rvTimeline = activity.findViewById(R.id.rvTimeline);
        rvTimeline.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        GroupAdapter groupAdapter = new GroupAdapter(timeline, activity);
        rvTimeline.setAdapter(groupAdapter);

        rvTimeline.post(new l_2(activity, timeline, rvTimeline, 20));
    }

    /**
     * Static, so it is shared by every instance and survives the activity being recreated.
     */
    public static Date currentDate;

    /**
     * The no-argument Handler binds to the looper of the constructing thread, which is the UI
     * thread for an activity.
     */
    public final android.os.Handler handler = new android.os.Handler();
    public final p_2 indicatorUpdater = new p_2(this, 15);
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epg_guide);

        playerView = findViewById(R.id.player_view_epg);
        // When this resource is empty, the player is still built and attached, but is never given
        // a media item or prepared.
        String streamUrl = getString(R.string.text_url_du_flux_vido_ici);

        DeviceSupport.configure(this);
        player = new ExoPlayer.Builder(this).build();
        playerView.setPlayer(player);

        if (streamUrl != null && !streamUrl.isEmpty()) {
            MediaItem mediaItem = MediaItem.fromUri(streamUrl);
            player.setMediaItem(mediaItem);
            player.prepare();
            player.setPlayWhenReady(true);
        }

        // This lookup and the next return the same timeline view. The channel list is found again
        // below as channelList.
        final RecyclerView rvTimeline = findViewById(R.id.rvTimeline);
        RecyclerView rvTimelineSync = findViewById(R.id.rvTimeline);
        RecyclerView rvChannelListSync = findViewById(R.id.rvChannelList);

        ArrayList<RecyclerView> recyclerViews = new ArrayList<>();
        recyclerViews.add(rvTimelineSync);
        recyclerViews.add(rvChannelListSync);

        h_2 scrollSynchronizer = new h_2();
        scrollSynchronizer.b = recyclerViews;

        for (RecyclerView rv : recyclerViews) {
            rv.addOnScrollListener(scrollSynchronizer);
        }

        channelList = findViewById(R.id.rvChannelList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        channelList.setLayoutManager(layoutManager);
        rvTimeline.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The timeline starts with an empty adapter until buildTimeline installs one with labels.
        ArrayList<String> dummyChannels = new ArrayList<>();
        rvTimeline.setAdapter(new GroupAdapter(dummyChannels, this));
        EpgLoadTask3 dataFetcher = new EpgLoadTask3(this);
        dataFetcher.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null-checking and clearing the field makes a second call skip the release.
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the post in onResume, so the updater only runs while the activity is in the
        // foreground.
        handler.removeCallbacks(indicatorUpdater);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Places the indicator within the current half hour: 200 px plus 400/30 px per minute.
        // Example: at 14:47 the offset is 17 minutes, giving 200 + 17 × 13.33 = 426.7, set as 426
        // px.
        Calendar now = Calendar.getInstance();
        now.get(Calendar.HOUR_OF_DAY);
        int minutes = now.get(Calendar.MINUTE);
        int minuteOffset = minutes % 30;
        float staticStartMarginPx = 200.0f;
        float pixelsPerMinute = 400.0f / 30.0f;
        float margin = staticStartMarginPx + (minuteOffset * pixelsPerMinute);
        View currentTimeIndicator = findViewById(R.id.currentTimeIndicator);
        if (currentTimeIndicator != null) {
            // The cast requires the indicator's parent to be a RelativeLayout; any other parent
            // throws ClassCastException.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) currentTimeIndicator.getLayoutParams();
            params.setMargins((int) margin, 0, 0, 0);
            currentTimeIndicator.setLayoutParams(params);
        }
        // Posted right away on every resume, so the indicator updater restarts after each pause.
        handler.post(indicatorUpdater);
    }

    /** A focused programme of the guide shows its details. */
    public void onProgramFocused(EPGEntity program) {
        showProgramInfo(program);
    }

    /**
     * Times are parsed with the stored "yyyyMMddHHmmss Z" layout and shown in the user's time
     * pattern, e.g. "<start> - <stop>". A null time makes parse throw NullPointerException, which
     * is caught together with ParseException, so bad or missing times show the "unknown times"
     * string. The three TextViews must exist in the layout.
     */
    public void showProgramInfo(EPGEntity program) {
        TextView programName = findViewById(R.id.tvProgramName);
        TextView programDescription = findViewById(R.id.tvProgramDescription);
        TextView programTime = findViewById(R.id.tvProgramTime);
        programName.setText(program.title);
        programDescription.setText(program.description);
        String startTimeString = program.startTime;
        String stopTimeString = program.stopTime;
        SimpleDateFormat inputSdf = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.getDefault());
        SimpleDateFormat outputSdf = new SimpleDateFormat(AppUtils.getTimeFormatPattern(this), Locale.getDefault());
        String formattedTime;
        try {
            Date startTime = inputSdf.parse(startTimeString);
            Date stopTime = inputSdf.parse(stopTimeString);
            String formattedStartTime = outputSdf.format(startTime);
            String formattedStopTime = outputSdf.format(stopTime);
            formattedTime = formattedStartTime + " - " + formattedStopTime;
        } catch (ParseException | NullPointerException e) {
            e.printStackTrace();
            formattedTime = getString(R.string.validation_horaires_inconnus);
        }
        programTime.setText(formattedTime);
    }

    /** Plays a channel's stream in the live player (a channel row's click in EPGAdapter). */
    public final void launchVideoStream(String streamUrl) {
        // A null or empty URL returns without starting anything.
        if (streamUrl == null || streamUrl.isEmpty()) return;
        android.content.Intent intent = new android.content.Intent(this, VideoPlayerActivity_TV.class);
        intent.putExtra("videoUrl", streamUrl);
        startActivity(intent);
    }
}
