/*
 * Glide listener for an episode image. When a load fails, it posts a retry task built around the
 * first URL that starts with "http", checking the primary, then the secondary, then the tertiary
 * URL. Each retry is posted on the owner's main handler and runs only if the target still holds
 * the request that failed. With no usable URL, the view gets the episode background, but only if
 * it shows no drawable.
 */
package app.epg;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import app.analytics.PlaybackTracker;
import com.albevo.wave_iptv.R;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/** Repli en cascade sur les URL d'image d'episode quand le chargement echoue. */
public final class PosterLoadListener implements RequestListener<Drawable> {
    public final EpisodeAdapter owner;
    public final String primaryUrl;
    public final ImageView imageView;
    public final String secondaryUrl;
    public final String tertiaryUrl;

    public PosterLoadListener(EpisodeAdapter owner, String primaryUrl, ImageView imageView, String secondaryUrl,
            String tertiaryUrl) {
        this.owner = owner;
        this.primaryUrl = primaryUrl;
        this.imageView = imageView;
        this.secondaryUrl = secondaryUrl;
        this.tertiaryUrl = tertiaryUrl;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        Drawable bmp = resource;
        // Returning false lets Glide place the loaded drawable on the target itself.
        return false;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        if (primaryUrl != null && !primaryUrl.isEmpty() && primaryUrl.startsWith("http")) {
            postRetry(target, new PlaybackTracker(this, this.imageView, this.primaryUrl, this.secondaryUrl,
                    this.tertiaryUrl));
        } else if (secondaryUrl != null && !secondaryUrl.isEmpty() && secondaryUrl.startsWith("http")) {
            postRetry(target, new androidx.media3.exoplayer.audio.i_2(13, this, this.imageView, this.secondaryUrl, this.tertiaryUrl));
        } else if (tertiaryUrl != null && !tertiaryUrl.isEmpty() && tertiaryUrl.startsWith("http")) {
            postRetry(target, new DispatchTask(this, this.imageView, this.tertiaryUrl, 3));
        } else if (imageView.getDrawable() == null) {
            imageView.setImageResource(R.drawable.episode_item_background);
        }
        // Returning true marks the failure as handled, so Glide does not apply its own error
        // handling to the target.
        return true;
    }

    /** Runs a posted retry only if the view still holds the request that failed (not recycled to another episode). */
    private void postRetry(Target<Drawable> target, Runnable retry) {
        final com.bumptech.glide.request.Request failed = target.getRequest();
        // The request is captured before posting, and the check compares identity, so a view that
        // was given a new request in the meantime is skipped.
        owner.mainHandler.post(() -> {
            if (target.getRequest() == failed) retry.run();
        });
    }
}
