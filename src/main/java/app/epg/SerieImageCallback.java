/*
 * Handles Glide results for a series details backdrop. Success sets backdropState to 3 and ends
 * the enter transition. A failure either retries with searchKey through loadBackdrop or gives up.
 * Giving up shows default_image with state 2 when fallbackApplied is set, and otherwise clears the
 * image with state 1; both then finish the transition. onLoadFailed always returns true, so Glide
 * does not pass the failure on to the target.
 */
package app.epg;

import android.text.TextUtils;

import android.graphics.drawable.Drawable;

import android.view.View;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.SerieDetailsActivity;
import com.albevo.wave_iptv.SerieEntity;

import java.util.regex.Pattern;

public final class SerieImageCallback implements RequestListener<Drawable> {
    public final SerieDetailsActivity activity;
    public final String searchKey;
    public final String triedKey;

    @Override
    public final boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        SerieDetailsActivity serieDetailsActivity = this.activity;
        // State 3 marks a loaded backdrop; on failure the code below uses 2 for the default image
        // and 1 for an empty one.
        serieDetailsActivity.backdropState = 3;
        serieDetailsActivity.finishEnterTransition();
        // Glide still sets the drawable on the view.
        return false;
    }

    @Override
    public final boolean onLoadFailed(GlideException error, Object model, Target<Drawable> target, boolean isFirstResource) {
        // The listener gives up when there is no search key or it equals the key just tried, for
        // example both "a.jpg", so the same key is never retried in a loop.
        boolean isEmpty = TextUtils.isEmpty(this.searchKey);
        SerieDetailsActivity serieDetailsActivity = this.activity;
        if (isEmpty || TextUtils.equals(this.triedKey, this.searchKey)) {
            Pattern pattern = SerieDetailsActivity.NUMERIC_SUFFIX_PATTERN;
            // fallbackApplied chooses between the default picture and an empty image.
            boolean reloading = serieDetailsActivity.fallbackApplied;
            if (reloading) {
                serieDetailsActivity.setupBackdropImage();
                if (serieDetailsActivity.backdropImage != null) {
                    serieDetailsActivity.backdropImage.setVisibility(View.VISIBLE);
                    serieDetailsActivity.backdropImage.setImageResource(R.drawable.default_image);
                }
                serieDetailsActivity.backdropState = 2;
            } else {
                serieDetailsActivity.setupBackdropImage();
                if (serieDetailsActivity.backdropImage != null) {
                    serieDetailsActivity.backdropImage.setVisibility(View.VISIBLE);
                    serieDetailsActivity.backdropImage.setImageDrawable(null);
                }
                serieDetailsActivity.backdropState = 1;
            }
            // The enter transition is finished here; a retried load below finishes it when it settles.
            serieDetailsActivity.finishEnterTransition();
            // Returning true stops Glide from calling the target's onLoadFailed, so the view keeps
            // what was set here.
            return true;
        }
        String posterUrl = serieDetailsActivity.posterUrl;
        SerieEntity serieEntity = serieDetailsActivity.serie;
        // The group is null when no series is loaded, and firstValidUrl gets it as the second
        // candidate.
        String group = serieEntity != null ? serieEntity.group : null;
        // A second give-up case: isDistinctImageUrl says searchKey is not distinct from the poster
        // or group URL.
        if (!SerieDetailsActivity.isDistinctImageUrl(this.searchKey, SerieDetailsActivity.firstValidUrl(posterUrl, group))) {
            if (serieDetailsActivity.fallbackApplied) {
                serieDetailsActivity.setupBackdropImage();
                if (serieDetailsActivity.backdropImage != null) {
                    serieDetailsActivity.backdropImage.setVisibility(View.VISIBLE);
                    serieDetailsActivity.backdropImage.setImageResource(R.drawable.default_image);
                }
                serieDetailsActivity.backdropState = 2;
            } else {
                serieDetailsActivity.setupBackdropImage();
                if (serieDetailsActivity.backdropImage != null) {
                    serieDetailsActivity.backdropImage.setVisibility(View.VISIBLE);
                    serieDetailsActivity.backdropImage.setImageDrawable(null);
                }
                serieDetailsActivity.backdropState = 1;
            }
            serieDetailsActivity.finishEnterTransition();
            return true;
        }
        // The retry leaves backdropState and the transition to the listener of that next load.
        serieDetailsActivity.loadBackdrop(this.searchKey);
        return true;
    }

    /**
     * triedKey is the key of the load that just ran, and searchKey is the candidate for a retry.
     */
    public SerieImageCallback(SerieDetailsActivity serieDetailsActivity, String searchKey, String triedKey) {
        this.activity = serieDetailsActivity;
        this.searchKey = searchKey;
        this.triedKey = triedKey;
    }
}
