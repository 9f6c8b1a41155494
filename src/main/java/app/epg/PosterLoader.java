/*
 * Runnable that shows a poster in an ImageView in two steps chosen by action. Any nonzero action
 * looks up the series for url in the database and posts action 0 with that series' logoUrl to the
 * activity handler. Action 0 loads its URL into the view with Glide.
 */
package app.epg;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.VideoPlayerActivity;

public final class PosterLoader implements Runnable {
    public final int action;
    public final VideoPlayerActivity activity;
    public final String url;
    public final ImageView imageView;

    public PosterLoader(VideoPlayerActivity activity, String url, ImageView imageView, int action) {
        this.action = action;
        this.activity = activity;
        this.url = url;
        this.imageView = imageView;
    }

    @Override
    public final void run() {
        VideoPlayerActivity activity = this.activity;
        ImageView imageView = this.imageView;
        String url = this.url;
        switch (action) {
            case 0:
                String[] set = VideoPlayerActivity.FORCED_SUBTITLE_KEYWORDS;
                activity.getClass();
                // A null or empty URL, including when no series or logo was found, returns before
                // Glide runs, so the view keeps whatever image it already had.
                if (url == null || url.isEmpty()) {
                    return;
                }
                // The application context ties the request to the app rather than to the activity
                // lifecycle; the placeholder shows while loading and on error, and the image fades
                // in on arrival.
                Glide.with(activity.getApplicationContext())
                        .load(url).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE).error(R.drawable.placeholder_episode).placeholder(R.drawable.placeholder_episode)
                        .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade()).into(imageView);
                return;
            default:
                String[] set2 = VideoPlayerActivity.FORCED_SUBTITLE_KEYWORDS;
                activity.getClass();
                try {
                    AppDatabase Q = AppDatabase.getInstance(activity.getApplicationContext());
                    EpisodeEntity episodeEntity = activity.episode;
                    // The current episode's userId and playlistId scope the series lookup; both
                    // are null when no episode is set.
                    SerieEntity findSerieEntity = activity.findSerie(Q, url, episodeEntity != null ? episodeEntity.userId : null, episodeEntity != null ? episodeEntity.playlistId : null);
                    String str = findSerieEntity != null ? findSerieEntity.logoUrl : null;
                    activity.handler.post(new PosterLoader(activity, str, imageView, 0));
                    return;
                } catch (Exception unused) {
                    return;
                }
        }
    }
}
