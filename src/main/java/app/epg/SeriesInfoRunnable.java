/*
 * Kinds 0 to 2 share one lookup, keyed by seriesKey plus the current episode's seriesId and
 * streamId. They differ only in the series field read and in the updater kinds posted for success
 * and failure.
 */
package app.epg;

import android.os.Handler;
import android.widget.TextView;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.VideoPlayerActivity;

/**
 * Kinds 0 to 2 read the series genre, director and cast (its first three names) from the database off the main thread and
 * post the text back through the activity handler; other kinds bind seriesKey directly.
 */
public final class SeriesInfoRunnable
implements Runnable {
    public final VideoPlayerActivity activity;
    public final int kind;
    public final String seriesKey;
    public final TextView view;

    public SeriesInfoRunnable(VideoPlayerActivity videoPlayerActivity, String string, TextView textView, int n) {
        this.kind = n;
        this.activity = videoPlayerActivity;
        this.seriesKey = string;
        this.view = textView;
    }

    @Override
    public void run() {
        TextView view = this.view;
        String seriesKey = this.seriesKey;
        VideoPlayerActivity activity = this.activity;
        switch (this.kind) {
            case 0: {
                // Results go through the activity handler rather than being set on this thread, so
                // the view is touched only from the handler's thread.
                Handler handler = activity.handler;
                try {
                    AppDatabase database = AppDatabase.getInstance(activity.getApplicationContext());
                    EpisodeEntity episode = activity.episode;
                    // With no current episode both ids are null, and only seriesKey is passed with
                    // them.
                    SerieEntity series = activity.findSeriesEntity(database, seriesKey, episode != null ? episode.seriesId : null,
                            episode != null ? episode.streamId : null);
                    // A missing series posts null text to the updater rather than taking the error
                    // path.
                    String text = series != null ? series.genre : null;
                    handler.post(new TextViewUpdater(text, view, 1));
                } catch (Exception exception) {
                    // Any exception from the database or the lookup posts the fallback runnable
                    // instead, so the view still gets one posted update.
                    handler.post(new ViewActionRunnable2(view, 5));
                }
                return;
            }
            case 1: {
                Handler handler = activity.handler;
                try {
                    AppDatabase database = AppDatabase.getInstance(activity.getApplicationContext());
                    EpisodeEntity episode = activity.episode;
                    SerieEntity series = activity.findSeriesEntity(database, seriesKey, episode != null ? episode.seriesId : null,
                            episode != null ? episode.streamId : null);
                    // The first commit read cast here and director in kind 2: a slip (this kind's view is the
                    // director row, kind 2's the cast row with the first-three-names formatter).
                    String text = series != null ? series.director : null;
                    // Updater kind 5 and fallback kind 7 are this field's pair; kind 0 uses 1 and
                    // 5, and kind 2 uses 2 and 6.
                    handler.post(new TextViewUpdater(text, view, 5));
                } catch (Exception exception) {
                    handler.post(new ViewActionRunnable2(view, 7));
                }
                return;
            }
            case 2: {
                Handler handler = activity.handler;
                try {
                    AppDatabase database = AppDatabase.getInstance(activity.getApplicationContext());
                    EpisodeEntity episode = activity.episode;
                    SerieEntity series = activity.findSeriesEntity(database, seriesKey, episode != null ? episode.seriesId : null,
                            episode != null ? episode.streamId : null);
                    String text = series != null ? series.cast : null;
                    handler.post(new TextViewUpdater(text, view, 2));
                } catch (Exception exception) {
                    handler.post(new ViewActionRunnable2(view, 6));
                }
                return;
            }
            default: {
                // Binds seriesKey straight to the view on the calling thread, with no database
                // work.
                VideoPlayerActivity.bindText(view, seriesKey);
                return;
            }
        }
    }
}
