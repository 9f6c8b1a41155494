/*
 * Runs jobs for the video player activity, chosen by mode, with value read as a season number,
 * film id or view id. Mode 0 looks up season details by title and posts the result back through
 * the activity's handler. When there is no title or the lookup fails, it posts mode 3 or 4
 * instead, and each of those calls failedTracks.remove with the same value. Modes 2 and 5 send a
 * local broadcast that a film was watched, and mode 1 selects a season. Any other mode shows the
 * controls and moves focus to a view.
 */
package app.epg;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.activity.o_2;
import androidx.media3.ui.R;
import app.api.EpisodeMetadataUpdate;
import app.api.TmdbApi;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.albevo.wave_iptv.VideoPlayerActivity;
import java.util.Locale;
import app.logging.DebugLogger;
import text.StringFormatter;

public final class VideoPlayerTask implements Runnable {
    public final int mode;
    public final VideoPlayerActivity activity;
    public final int value;

    public VideoPlayerTask(VideoPlayerActivity videoPlayerActivity, int i10, int i11) {
        this.mode = i11;
        this.activity = videoPlayerActivity;
        this.value = i10;
    }

    @Override // java.lang.Runnable
    public final void run() {
        VideoPlayerActivity videoPlayerActivity = this.activity;
        int i11 = this.value;
        switch (this.mode) {
            case 0:
                // The success, no-title and failure paths all post their follow-up through this
                // handler.
                Handler handler = videoPlayerActivity.handler;
                try {
                    String str = videoPlayerActivity.contentTitle;
                    // An empty stored title is resolved here and cached in contentTitle when the
                    // result is non-empty, so later runs skip resolveContentTitle.
                    if (TextUtils.isEmpty(str)) {
                        str = videoPlayerActivity.resolveContentTitle();
                    }
                    if (!TextUtils.isEmpty(str)) {
                        videoPlayerActivity.contentTitle = str;
                        // The lookup uses the season number, the title and the default locale's
                        // language tag, such as "en-US".
                        EpisodeMetadataUpdate episodeMetadataUpdate = TmdbApi.fetchTvSeason(i11, str, Locale.getDefault().toLanguageTag());
                        handler.post(new o_2(videoPlayerActivity, episodeMetadataUpdate, i11, 22));
                        return;
                    }
                    // With no title to search by, mode 3 is posted in place of a result.
                    handler.post(new VideoPlayerTask(videoPlayerActivity, i11, 3));
                    return;
                } catch (Exception e) {
                    // Any failure is logged with the series id and season and answered by posting
                    // mode 4.
                    Log.w("VideoPlayerActivity", "TMDB: erreur lors de la récupération des infos de saison (seriesId=" + videoPlayerActivity.seriesId + ", season=" + i11 + ")", e);
                    handler.post(new VideoPlayerTask(videoPlayerActivity, i11, 4));
                    return;
                }
            case 1:
                String[] strArr = VideoPlayerActivity.FORCED_SUBTITLE_KEYWORDS;
                // Negative values are ignored; 0 and above select that season.
                if (i11 >= 0) {
                    videoPlayerActivity.selectSeason(i11);
                    return;
                } else {
                    videoPlayerActivity.getClass();
                    return;
                }
            case 2:
                String[] strArr2 = VideoPlayerActivity.FORCED_SUBTITLE_KEYWORDS;
                videoPlayerActivity.getClass();
                // The broadcast reaches only receivers registered with LocalBroadcastManager in
                // this process. It carries the film id, user, playlist and isWatched set to true.
                Intent intent = new Intent("com.albevo.wave_iptv.ACTION_CONTENT_WATCHED");
                intent.putExtra("contentType", "film");
                intent.putExtra("filmId", i11);
                intent.putExtra("userId", videoPlayerActivity.userId);
                intent.putExtra("playlistId", videoPlayerActivity.playlistId);
                intent.putExtra("isWatched", true);
                LocalBroadcastManager.getInstance(videoPlayerActivity).sendBroadcast(intent);
                DebugLogger.logWithValue(i11, "savePlaybackProgressWithBroadcast (Executor Film) - Broadcast 'vu' envoyé pour FilmID: ", "VideoPlayerActivity");
                return;
            case 3:
                videoPlayerActivity.failedTracks.remove(i11);
                return;
            case 4:
                videoPlayerActivity.failedTracks.remove(i11);
                return;
            case 5:
                String[] strArr3 = VideoPlayerActivity.FORCED_SUBTITLE_KEYWORDS;
                videoPlayerActivity.getClass();
                // Sends the same broadcast as mode 2; only the log line differs.
                Intent intent2 = new Intent("com.albevo.wave_iptv.ACTION_CONTENT_WATCHED");
                intent2.putExtra("contentType", "film");
                intent2.putExtra("filmId", i11);
                intent2.putExtra("userId", videoPlayerActivity.userId);
                intent2.putExtra("playlistId", videoPlayerActivity.playlistId);
                intent2.putExtra("isWatched", true);
                LocalBroadcastManager.getInstance(videoPlayerActivity).sendBroadcast(intent2);
                StringFormatter.logWithIndex(i11, "Film ", " marqué comme vu", "VideoPlayerActivity");
                return;
            default:
                String[] strArr4 = VideoPlayerActivity.FORCED_SUBTITLE_KEYWORDS;
                videoPlayerActivity.getClass();
                try {
                    // Controls are shown first so the views searched below can take focus.
                    if (!videoPlayerActivity.controlsShown) {
                        videoPlayerActivity.showControls();
                    }
                    // The view whose id is value is used if it exists, is enabled and is visible.
                    // Otherwise the first of play/pause, play or pause found in the player view is
                    // used if it is visible, and failing that the progress bar.
                    View viewFindViewById = videoPlayerActivity.findViewById(i11);
                    if (viewFindViewById != null && viewFindViewById.isEnabled() && viewFindViewById.getVisibility() == 0) {
                        viewFindViewById.requestFocus();
                    } else {
                        View viewFindViewById2 = videoPlayerActivity.playerView.findViewById(R.id.exo_play_pause);
                        if (viewFindViewById2 == null) {
                            viewFindViewById2 = videoPlayerActivity.playerView.findViewById(R.id.exo_play);
                        }
                        if (viewFindViewById2 == null) {
                            viewFindViewById2 = videoPlayerActivity.playerView.findViewById(R.id.exo_pause);
                        }
                        if (viewFindViewById2 != null && viewFindViewById2.getVisibility() == 0) {
                            viewFindViewById2.requestFocus();
                        } else {
                            View viewFindViewById3 = videoPlayerActivity.playerView.findViewById(R.id.exo_progress);
                            if (viewFindViewById3 != null) {
                                viewFindViewById3.requestFocus();
                            }
                        }
                    }
                    return;
                } catch (Exception unused) {
                    return;
                }
        }
    }
}
