/*
 * Reacts to Glide's result for a poster or title logo by updating the screen held in target. A
 * successful load finishes the film entry transition, shows the fragment's hero title, or
 * crossfades the series backdrop with its title; a failed load still finishes the film transition
 * but clears the logo image and hides the title on the other two screens.
 */
package app.epg;

import android.graphics.drawable.Drawable;
import android.util.Log;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import com.albevo.wave_iptv.FilmDetailsActivity;
import com.albevo.wave_iptv.ZalriRixFragment;
import com.albevo.wave_iptv.SerieDetailsActivity;

import java.util.regex.Pattern;

/**
 * Handles poster load results for three screens: mode 0 film details, 1 ZalriRixFragment, any other
 * value series details. target must be of the matching type or the cast fails.
 */
public final class PosterLoadListener2 implements RequestListener<Drawable> {
	// Injected dependencies
	public final Object target;
	public final int mode;

	public PosterLoadListener2(Object target, int mode) {
		this.mode = mode;
		this.target = target;
	}

	@Override
	public final boolean onResourceReady(Drawable resource, Object model, Target<Drawable> glideTarget, DataSource dataSource, boolean isFirstResource) {
		switch (mode) {
			case 0 -> {
				Drawable drawable = (Drawable) resource;
				Log.d("FilmDetailsActivity", "Glide: SUCCÃˆS du chargement du POSTER URL (FilmDetailsActivity): " + model);
				int flags = FilmDetailsActivity.NO_FLAGS;
				((FilmDetailsActivity) target).finishEntryTransition();
			}
			case 1 -> {
				Drawable drawable = (Drawable) resource;
				((ZalriRixFragment) target).setHeroTitleVisible(true);
			}
			default -> {
				Drawable drawable = (Drawable) resource;
				Pattern pattern = SerieDetailsActivity.NUMERIC_SUFFIX_PATTERN;
				((SerieDetailsActivity) target).crossfadeBackdropAndTitle(true, true);
			}
		}
		// Glide still sets the drawable on the view.
		return false;
	}

	@Override
	public final boolean onLoadFailed(GlideException e, Object model, Target<Drawable> glideTarget, boolean isFirstResource) {
		switch(mode) {
			case 0 -> {
				// Failure ends the entry transition just as success does, so the film screen does
				// not wait on the poster.
				Log.e("FilmDetailsActivity", "Glide: Ã\u2030CHEC du chargement du POSTER URL (FilmDetailsActivity): " + model, e);
				int flags = FilmDetailsActivity.NO_FLAGS;
				((FilmDetailsActivity) target).finishEntryTransition();
			}
			case 1 -> {
				ZalriRixFragment fragment = (ZalriRixFragment) target;
				// The logo drawable is cleared before the title is hidden, so no earlier image
				// remains in it.
				fragment.heroTitleLogo.setImageDrawable(null);
				fragment.setHeroTitleVisible(false);
			}
			default -> {
				SerieDetailsActivity activity = (SerieDetailsActivity) target;
				activity.titleLogoImage.setImageDrawable(null);
				// Failure passes false as the first crossfade argument where success passes true;
				// the second is true on both paths.
				activity.crossfadeBackdropAndTitle(false, true);
			}
		}
		// Returning false lets Glide go on to its own failure handling on the view target.
		return false;
	}
}
