/*
 * Routes clicks on the film details screen to one of five behaviours, chosen by the action code
 * given at construction. Code 0 shows the full synopsis in a styled popup. Code 1 runs a
 * FilmDetailsSupplier on the activity's executor and passes its result to a FilmDetailsConsumer on
 * the main thread. Code 2 plays the current film's trailer, code 3 runs a FilmDetailsTask for the
 * current film in the background, and any other value opens ContentMoreInfoActivity. Every branch
 * reads and writes fields of the owning FilmDetailsActivity directly, so that activity holds all
 * the shared state; the listener keeps only the action code and the activity.
 */
package app.epg;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.analytics.DialogCancelListener;
import app.api.TmdbApi;
import com.albevo.wave_iptv.ContentMoreInfoActivity;
import com.albevo.wave_iptv.FilmDetailsActivity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.R;
import com.bumptech.glide.request.RequestOptions;
import obrafen.ui.DialogStyler;

import java.util.Map;
import java.util.concurrent.CompletableFuture;

/**
 * Gère les clics des boutons de l'écran de détails d'un film.
 */
public final class FilmDetailsClickListener implements View.OnClickListener {
        /**
         * Selects the branch in onClick; any value other than 0 to 3 falls through to the
         * more-info branch.
         */
        public final int action;
        /**
         * Owning screen: the branches read its film data and views and call back into it, and the
         * synopsis branch also sets its summaryExpandedFlag.
         */
        public final FilmDetailsActivity activity;

        public FilmDetailsClickListener(FilmDetailsActivity activity, int action) {
            this.action = action;
            this.activity = activity;
        }

        @Override
        public final void onClick(final View view) {
            FilmDetailsActivity activity;
            switch (action) {
                // The synopsis popup opens only when the summary view exists, is VISIBLE and has
                // base text; a hidden or empty summary makes the click do nothing.
                case 0:
                    activity = this.activity;
                    if (activity.summaryView != null
                            && activity.summaryView.getVisibility() == View.VISIBLE) {
                        // The popup body comes from getBaseText. If that is null or empty, no
                        // scroll pause, flag change or dialog happens.
                        CharSequence fullText = activity.summaryView.getBaseText();
                        if (!TextUtils.isEmpty(fullText)) {
                            
                            // The inline summary's scrolling is paused and summaryExpandedFlag is
                            // set before the dialog is built. The DismissListener attached below
                            // with code 0 is what runs when the popup closes.
                            if (activity.summaryView != null) {
                                activity.summaryView.pauseScroll();
                                activity.summaryExpandedFlag = true;
                            }
            
                            // UI in popup
                            final View dialogView =
                                    activity.getLayoutInflater().inflate(R.layout.dialog_actor_biography, null);
            
                            // The popup reuses the actor biography layout: the title slot gets the
                            // synopsis label, the actor-name slot holds the film title and the
                            // body holds the synopsis. Each view is null-checked, so a view
                            // missing from the layout is skipped instead of aborting the popup.
                            final TextView tvDialogBiographyTitle = dialogView.findViewById(R.id.tvDialogBiographyTitle);
                            final TextView tvDialogActorName = dialogView.findViewById(R.id.tvDialogActorName);
                            final TextView tvDialogBiographyBody = dialogView.findViewById(R.id.tvDialogBiographyBody);
                            final ImageView ivDialogPoster = dialogView.findViewById(R.id.ivDialogPoster);
                            final View dialogScrollView = dialogView.findViewById(R.id.scrollDialogBiography);
                            final Button btnDialogBiographyClose = dialogView.findViewById(R.id.btnDialogBiographyClose);
            
                            if (tvDialogBiographyTitle != null) {
                                tvDialogBiographyTitle.setText(
                                        activity.getString(R.string.ui_synopsis)
                                );
                            }
                            if (tvDialogActorName != null) {
                                // The name falls back from filmTitle to the text currently in
                                // titleView. When both are empty, the name row is hidden rather
                                // than left blank.
                                String name = "";
                                if (!TextUtils.isEmpty(activity.filmTitle)) {
                                    name = activity.filmTitle;
                                } else if (activity.titleView != null) {
                                    name = activity.titleView.getText().toString();
                                }
                                if (TextUtils.isEmpty(name)) {
                                    tvDialogActorName.setVisibility(View.GONE);
                                } else {
                                    tvDialogActorName.setText(name);
                                }
                            }
                            if (tvDialogBiographyBody != null) {
                                tvDialogBiographyBody.setText(fullText.toString());
                            }
                            // The image source is chosen in this order: posterKey loaded through
                            // Glide with ic_movie as placeholder and error image, then the
                            // cachedBackdrop drawable, and otherwise the image view is hidden.
                            if (ivDialogPoster != null) {
                                if (!TextUtils.isEmpty(activity.posterKey)) {
                                    RequestOptions glideOptions = new RequestOptions().centerCrop()
                                            .placeholder(R.drawable.ic_movie)
                                            .error(R.drawable.ic_movie)
                                            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC);
                                    com.bumptech.glide.Glide.with(activity)
                                            .load(activity.posterKey)
                                            .apply(glideOptions)
                                            .into(ivDialogPoster);
                                    ivDialogPoster.setVisibility(View.VISIBLE);
                                } else if (activity.cachedBackdrop != null) {
                                    ivDialogPoster.setImageDrawable(activity.cachedBackdrop);
                                    ivDialogPoster.setVisibility(View.VISIBLE);
                                } else {
                                    ivDialogPoster.setVisibility(View.GONE);
                                }
                            }
            
                            // The dialog uses AlertDialogTheme and the inflated view as its whole
                            // content.
                            androidx.appcompat.app.AlertDialog.Builder builder =
                                    new androidx.appcompat.app.AlertDialog.Builder(activity, R.style.AlertDialogTheme);
                            builder.setView(dialogView);
                            // DialogShowListener4 receives the popup's scroll view and code 1. It
                            // is handed to DialogStyler.applyStyle together with the dialog after
                            // create() and before show().
                            DialogShowListener4 showListener = new DialogShowListener4(
                                    activity,
                                    dialogScrollView,
                                    1
                            );
                            Map dialogStyles = DialogStyler.dialogStyles;
                            final androidx.appcompat.app.AlertDialog dialog = builder.create();
                            DialogStyler.applyStyle(dialog, showListener);
                            // DismissListener code 0 runs on any close, whether from the button,
                            // back or an outside touch.
                            dialog.setOnDismissListener(new DismissListener(
                                    activity,
                                    0
                            ));
                            // The close button cancels the dialog through DialogCancelListener
                            // code 3, which also triggers the dismiss listener.
                            if (btnDialogBiographyClose != null) {
                                btnDialogBiographyClose.setOnClickListener(
                                        new DialogCancelListener(dialog, 3)
                                );
                            }
                            dialog.show();
                        }
                    }
                    return;
                
                // Two-stage load: FilmDetailsSupplier code 1 runs on activity.executor, and its
                // return value is given to FilmDetailsConsumer code 2 on the main executor, so the
                // second stage can touch views.
                case 1:
                    activity = this.activity;
                    CompletableFuture.supplyAsync(new FilmDetailsSupplier(activity, 1), activity.executor)
                            .thenAcceptAsync(new FilmDetailsConsumer(activity, 2),
                                    androidx.core.content.ContextCompat.getMainExecutor(activity));
                    return;
                
                case 2:
                    activity = this.activity;
                    // Passes the trailer URL of the film held in currentFilm at click time.
                    activity.playTrailer(activity.currentFilm.getTrailerUrl());
                    return;
                
                case 3:
                    activity = this.activity;
                    final FilmEntity current = activity.currentFilm;
                    // Needs a loaded film plus a user id and a playlist id other than -1, the
                    // unset value for both. If any of these is missing, the click is ignored.
                    if (current == null || activity.userId == -1L
                            || activity.playlistId == -1L) {
                        return;
                    }
                    // The id is copied on the UI thread, so the background task works on the film
                    // that was current at click time even if currentFilm changes later.
                    final int cid = current.id;
                    // The returned future is dropped, so nothing here waits for FilmDetailsTask
                    // code 2 or sees its failure.
                    CompletableFuture.runAsync(
                            new FilmDetailsTask(activity, cid, 
                                    2), 
                            activity.executor
                    );
                    return;
                
                default:
                    activity = this.activity;
                    // The more-info screen opens only in TmdbApi proxy mode and when the activity
                    // reports a valid TMDB id; otherwise the click does nothing.
                    if (!TmdbApi.isProxyMode() || !activity.hasValidTmdbId()) {
                        return;
                    }
                    
                    final Intent intent = new Intent(activity, ContentMoreInfoActivity.class);
                    intent.putExtra("extra_content_type", "MOVIE");
                    intent.putExtra("extra_tmdb_id", activity.tmdbId);
                    intent.putExtra("extra_title", activity.filmTitle);
                    
                    // 1. Pick Best Poster
                    String posterUrl = null;
                    // Poster fallback: pickLogoUrl of the current film, then posterKey, then
                    // logoUrl. Each step applies only while the value is still blank. For example,
                    // with no current film and a blank posterKey, logoUrl is sent, even if it is
                    // blank too.
                    if (activity.currentFilm != null) {
                        posterUrl = activity.pickLogoUrl(activity.currentFilm);
                    }
                    if (FilmDetailsActivity.isNullOrBlank(posterUrl) && !FilmDetailsActivity.isNullOrBlank(activity.posterKey)) {
                        posterUrl = activity.posterKey;
                    }
                    if (FilmDetailsActivity.isNullOrBlank(posterUrl)) {
                        posterUrl = activity.logoUrl;
                    }
                    intent.putExtra("extra_poster_url", posterUrl);
                
                    // 2. Pick Best Backdrop
                    String backdropUrl = null;
                    // Backdrop fallback over six sources in order: pickBackdropUrl, posterUrl,
                    // backdropKey, pickLogoUrl, posterKey and logoUrl. The first non-blank one
                    // wins. For example, a film with no backdrop, a blank posterUrl and a set
                    // backdropKey sends backdropKey.
                    if (activity.currentFilm != null) {
                        backdropUrl = activity.pickBackdropUrl(activity.currentFilm);
                    }
                    if (FilmDetailsActivity.isNullOrBlank(backdropUrl) && !FilmDetailsActivity.isNullOrBlank(activity.posterUrl)) {
                        backdropUrl = activity.posterUrl;
                    }
                    if (FilmDetailsActivity.isNullOrBlank(backdropUrl) && !FilmDetailsActivity.isNullOrBlank(activity.backdropKey)) {
                        backdropUrl = activity.backdropKey;
                    }
                    if (FilmDetailsActivity.isNullOrBlank(backdropUrl) && activity.currentFilm != null) {
                        backdropUrl = activity.pickLogoUrl(activity.currentFilm);
                    }
                    if (FilmDetailsActivity.isNullOrBlank(backdropUrl) && !FilmDetailsActivity.isNullOrBlank(activity.posterKey)) {
                        backdropUrl = activity.posterKey;
                    }
                    if (FilmDetailsActivity.isNullOrBlank(backdropUrl)) {
                        backdropUrl = activity.logoUrl;
                    }
                    intent.putExtra("extra_backdrop_url", backdropUrl);
                    
                    intent.putExtra("extra_rating", activity.noteText);
                    intent.putExtra("extra_release_date", activity.releaseDateText);
                    intent.putExtra("extra_genres", activity.genresText);
                    intent.putExtra("extra_duration", activity.durationText);
                    // User and playlist ids are sent as they are, so -1 reaches the next screen
                    // when either is unset.
                    intent.putExtra("extra_user_id", activity.userId);
                    intent.putExtra("extra_playlist_id", activity.playlistId);
                    // The source content id is added only for a positive film id. A missing film
                    // or a zero or negative id leaves the extra absent rather than sending that
                    // value.
                    if (activity.currentFilm != null && activity.currentFilm.id > 0) {
                        intent.putExtra("extra_source_content_id", activity.currentFilm.id);
                    }
                    activity.startActivity(intent);
                    // Replaces the default transition with fades; this call must follow
                    // startActivity to apply to that launch.
                    activity.overridePendingTransition(
                            android.R.anim.fade_in,
                            android.R.anim.fade_out
                    );
                    return;
            }
        }
}
