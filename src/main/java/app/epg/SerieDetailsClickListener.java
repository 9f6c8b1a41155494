/*
 * Handles the clickable controls of SerieDetailsActivity, one instance per control, with the mode
 * fixed at construction. Mode 0 builds an Intent for ContentMoreInfoActivity, taking each metadata
 * value first from what the activity loaded and then from the serie record. Modes 1 to 3 open the
 * episode spotlight dialog. Mode 4 shows the full synopsis and poster in a custom dialog. Mode 5
 * calls FavoritesManager.fetchChannelFavorites with a MultiActionConsumer. Any other mode plays
 * the trailer. Every branch except mode 4 first reads SerieDetailsActivity.NUMERIC_SUFFIX_PATTERN,
 * which throws NullPointerException if that static field is null.
 */
package app.epg;

import android.view.View;
import android.widget.TextView;

import com.albevo.wave_iptv.ContentMoreInfoActivity;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.SerieDetailsActivity;

import app.analytics.DialogCancelListener;
import com.bumptech.glide.request.RequestOptions;
import obrafen.ui.DialogStyler;

/**
 * Click listener for SerieDetailsActivity, selected by mode.
 *
 * @see ProfileSelectionClickListener
 * @see PreferenceClickListener3
 */
public final class SerieDetailsClickListener implements android.view.View.OnClickListener {
    /**
     * Values 0 to 5 select the branches in onClick; any other value, including a negative one,
     * falls to the trailer branch.
     */
    public final int mode;

    public final SerieDetailsActivity activity;

    public SerieDetailsClickListener(SerieDetailsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    /**
     * Handles `onClick` behavior for the current screen.
     */
    @Override
    final public void onClick(View v) {

        switch (mode) {
                    case 0: {
                // Ouvrir ContentMoreInfoActivity avec les métadonnées TMDB de la série
                SerieDetailsActivity.NUMERIC_SUFFIX_PATTERN.getClass();

                // Résoudre le tmdbId à la demande si pas encore disponible
                activity.resolveSerieTmdbId();

                // resolveSerieTmdbId is called just before this check. If hasTmdbId is still
                // false, the click opens nothing and shows no message.
                if (activity.hasTmdbId()) {
                    // Utiliser les valeurs déjà chargées si disponibles
                    String effectiveRating = !android.text.TextUtils.isEmpty(activity.ratingsUrl) ? activity.ratingsUrl : (activity.serie != null ? activity.serie.getNote() : null);
                    // Each value prefers the activity's override and falls back to the serie field
                    // only when the override is null or empty; with no serie the fallback is null.
                    // The release date falls back to serie.country and the genres to serie.genre.
                    String effectiveReleaseDate = !android.text.TextUtils.isEmpty(activity.releaseOverride) ? activity.releaseOverride : (activity.serie != null ? activity.serie.country : null);
                    String effectiveGenres = !android.text.TextUtils.isEmpty(activity.genreOverride) ? activity.genreOverride : (activity.serie != null ? activity.serie.genre : null);
                    
                    // The title comes from serie.backdrop when it is non-empty, otherwise from
                    // serie.name, and is null when serie is null.
                    String effectiveTitle = (activity.serie != null ? 
                            (!android.text.TextUtils.isEmpty(activity.serie.backdrop) ? activity.serie.backdrop : activity.serie.name) 
                            : null);

                    android.content.Intent detailsIntent = new android.content.Intent(activity, ContentMoreInfoActivity.class);
                    detailsIntent.putExtra("extra_content_type", "TV");
                    detailsIntent.putExtra("extra_tmdb_id", activity.tmdbId);
                    detailsIntent.putExtra("extra_title", effectiveTitle);

                    // Poster en priorité, sinon BG actuel
                    String effectivePoster = (activity.serie != null && !android.text.TextUtils.isEmpty(activity.serie.group)) ? activity.serie.group : (activity.serie != null && !android.text.TextUtils.isEmpty(activity.serie.originalTitle) ? activity.serie.originalTitle : activity.backdropUrl);
                    // The poster is chosen in order from serie.group, then serie.originalTitle,
                    // then activity.backdropUrl. For example, an empty group and an originalTitle
                    // of "x" give "x".
                    detailsIntent.putExtra("extra_poster_url", effectivePoster);
                    
                    // Fond d'écran: privilégier le backgroundUrl actuel de la page si chargé
                    String effectiveBackdrop = !android.text.TextUtils.isEmpty(activity.backdropUrl) ? 
                            activity.backdropUrl : (
                                activity.serie != null && !android.text.TextUtils.isEmpty(activity.serie.originalTitle) ? 
                                activity.serie.originalTitle : 
                                (activity.serie != null && !android.text.TextUtils.isEmpty(activity.serie.group) ? activity.serie.group : null)
                            );
                    // The backdrop uses the reverse order: backdropUrl, then originalTitle, then
                    // group, else null. With all three set, the poster and the backdrop therefore
                    // get different values.
                    detailsIntent.putExtra("extra_backdrop_url", effectiveBackdrop);

                    // Passer les métadonnées déjà chargées
                    detailsIntent.putExtra("extra_rating", effectiveRating);
                    detailsIntent.putExtra("extra_release_date", effectiveReleaseDate);
                    detailsIntent.putExtra("extra_genres", effectiveGenres);
                    detailsIntent.putExtra("extra_user_id", activity.userId);
                    detailsIntent.putExtra("extra_playlist_id", activity.playlistId);
                    // A serieId of 0 or below leaves this extra out entirely rather than sending a
                    // non-positive id.
                    if (activity.serieId > 0) {
                        detailsIntent.putExtra("extra_source_content_id", activity.serieId);
                    }
                    activity.startActivity(detailsIntent);
                    // Replaces the default window transition with the platform fade-in and
                    // fade-out. It is called right after startActivity so that it applies to this
                    // launch.
                    activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }

                break;
            }
                    // Modes 1, 2 and 3 run identical code, so three controls open the same
                    // spotlight dialog.
                    case 1: {
                SerieDetailsActivity.NUMERIC_SUFFIX_PATTERN.getClass();
                activity.showEpisodeSpotlightDialog();

                break;
            }
                    case 2: {
                SerieDetailsActivity.NUMERIC_SUFFIX_PATTERN.getClass();
                activity.showEpisodeSpotlightDialog();

                break;
            }
                    case 3: {
                SerieDetailsActivity.NUMERIC_SUFFIX_PATTERN.getClass();
                activity.showEpisodeSpotlightDialog();

                break;
            }
                    // The synopsis dialog opens only when summaryText exists, is VISIBLE and has a
                    // non-empty base text; otherwise the tap is ignored.
                    case 4: {
                // Vérifier que le résumé complet est disponible
                if (activity.summaryText != null && 
                    activity.summaryText.getVisibility() == android.view.View.VISIBLE) {
                    
                    CharSequence summaryText = activity.summaryText.getBaseText();
                    if (!android.text.TextUtils.isEmpty(summaryText)) {
                        // Mettre en pause l'animation de scroll pendant l'ouverture de la bio
                        if (activity.summaryText != null) {
                            // Scrolling is paused and summaryExpanded is set to true before the
                            // dialog is built.
                            activity.summaryText.pauseScroll();
                            activity.summaryExpanded = true;
                        }
                        // Créer un dialogue personnalisé (dialog_actor_biography)
                        android.view.LayoutInflater inflater = activity.getLayoutInflater();
                        // The layout is inflated without a parent; the builder attaches it later
                        // through setView.
                        View dialogView = inflater.inflate(R.layout.dialog_actor_biography, null);
                        
                        // The title, name, body, poster and close views are each null-checked
                        // before use. scrollView is passed on to the show listener as it is.
                        TextView titleView = dialogView.findViewById(R.id.tvDialogBiographyTitle);
                        TextView nameView = dialogView.findViewById(R.id.tvDialogActorName);
                        TextView bioView = dialogView.findViewById(R.id.tvDialogBiographyBody);
                        android.widget.ImageView posterView = dialogView.findViewById(R.id.ivDialogPoster);
                        View scrollView = dialogView.findViewById(R.id.scrollDialogBiography);
                        android.widget.Button closeButton = dialogView.findViewById(R.id.btnDialogBiographyClose);
                        
                        // Configurer le contenu
                        if (titleView != null) {
                            titleView.setText(activity.getString(R.string.ui_synopsis));
                        }
                        if (nameView != null) {
                            // Utiliser le nom affiché de la série ou vide
                            String serieName = (activity.nameText != null) ? activity.nameText.getText().toString() : "";
                            // An empty series name hides the name row instead of showing a blank
                            // line. A null nameText gives "" and so also hides it.
                            if (android.text.TextUtils.isEmpty(serieName)) {
                                nameView.setVisibility(android.view.View.GONE);
                            } else {
                                nameView.setText(serieName);
                            }
                        }
                        if (bioView != null) {
                            bioView.setText(summaryText.toString());
                        }
                        
                        // Charger le poster de la série
                        if (posterView != null) {
                            // Préférer l'URL explicitement affichée, sinon la couverture de la série
                            String posterUrl = activity.posterUrl;
                            // The poster falls back from activity.posterUrl to serie.group.
                            // firstUrl then reduces it to a single URL, and an empty result hides
                            // the image.
                            if (android.text.TextUtils.isEmpty(posterUrl) && activity.serie != null) {
                                posterUrl = activity.serie.group;
                            }

                            if (!android.text.TextUtils.isEmpty(posterUrl)) {
                                posterUrl = SerieDetailsActivity.firstUrl(posterUrl);
                            }
                            if (!android.text.TextUtils.isEmpty(posterUrl)) {
                                // Glide shows ic_tv while loading and on failure, crops the image
                                // to fill the view, and lets AUTOMATIC choose the disk caching.
                                RequestOptions warRequest = new RequestOptions()
                                        .centerCrop()
                                        .placeholder(R.drawable.ic_tv)
                                        .error(R.drawable.ic_tv)
                                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC);

                                com.bumptech.glide.Glide.with(activity)
                                        .load(posterUrl)
                                        .apply(warRequest)
                                        .into(posterView);
                                posterView.setVisibility(android.view.View.VISIBLE);
                            } else {
                                posterView.setVisibility(android.view.View.GONE);
                            }
                        }
                        
                        // Créer et afficher le dialog avec thème AlertDialogTheme
                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity, R.style.AlertDialogTheme);
                        builder.setView(dialogView);
                        
                        // DialogShowListener4 in mode 5 receives the activity and the scroll view.
                        // It is attached after create() and before show(), the only point where
                        // the dialog exists but is not yet shown.
                        DialogShowListener4 listener = new DialogShowListener4(activity, scrollView, 5);
                        
                        androidx.appcompat.app.AlertDialog dialog = builder.create();
                        DialogStyler.attachShowListener(dialog, listener);
                        
                        // Listener de fermeture du dialogue
                        dialog.setOnDismissListener(new SerieDismissListener(activity, 1));
                        
                        // Bouton Fermer
                        if (closeButton != null) {
                            // DialogCancelListener in mode 10 is bound to this same dialog, which
                            // already carries the SerieDismissListener set above.
                            closeButton.setOnClickListener(new DialogCancelListener(dialog, 10));
                        }
                        
                        dialog.show();
                    }
                }

                break;
            }
                    // The favorite branch needs serie to read its localId. The FavoritesManager
                    // instance is kept in fm and passed to MultiActionConsumer along with the
                    // activity and the id.
                    case 5: {
                // ==================== BOUTON FAVORI ====================
                // Gérer le clic sur le bouton favori

                SerieDetailsActivity.NUMERIC_SUFFIX_PATTERN.getClass();

                android.util.Log.d("SerieDetailsActivity", "[FAVORI] Clic sur le bouton Favori dÃ©tectÃ©");

                android.util.Log.d("SerieDetailsActivity", "[FAVORI] toggleFavorite() appelÃ©");

                // Utiliser l'ID local de la série
                if (activity.serie != null) {
                    final int localId = activity.serie.localId;
                    final FavoritesManager fm = FavoritesManager.getInstance(activity);
                    // The lookup is keyed by userId, playlistId and the series' localId, and
                    // MultiActionConsumer receives the result. Nothing is toggled in this method
                    // itself.
                    FavoritesManager.getInstance(activity).fetchChannelFavorites(
                            activity.userId, 
                            activity.playlistId, 
                            localId, 
                            new MultiActionConsumer(activity, localId, fm));
                } else {
                    // Without serie there is no local id, so the user gets a short toast instead
                    // of a favorite change.
                    android.util.Log.e("SerieDetailsActivity", "[FAVORI] toggleFavorite: serieInfo null");
                    app.util.AppUtils.makeCustomToast(activity, activity.getString(R.string.toast_impossible_de_modifier_les_favoris_info_manquante), android.widget.Toast.LENGTH_SHORT).show();
                }

                break;
            }
            // Every mode other than 0 to 5 ends up here.
            default: {
                // Bouton bande-annonce
                SerieDetailsActivity.NUMERIC_SUFFIX_PATTERN.getClass();
                android.util.Log.d("SerieDetailsActivity", "Clic sur le bouton bande-annonce dÃ©tectÃ©");
                // Does nothing when serie is null, like the favorite branch which checks it.
                if (activity.serie != null) {
                    // getTrailerUrl is passed on unchecked, so a null or empty URL reaches
                    // playTrailer as it is.
                    activity.playTrailer(activity.serie.getTrailerUrl());
                }
                break;
            }
                }
    }
}
