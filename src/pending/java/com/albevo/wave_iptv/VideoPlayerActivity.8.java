package com.albevo.wave_iptv;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.framerate.FrameRateEstimator;
import app.framerate.DisplayModeController;
import app.epg.SideKeyHandler;
import app.epg.PlayerTickTask;
import app.epg.AudioOffsetProcessor;
import app.epg.PlayerActionTask3;
import app.epg.PlayerActionListener;
import core.PlayerComponent;
import app.dialog.AppDialog;
import java.util.concurrent.ExecutorService;

import app.util.AppUtils;
import app.util.OverlayHost;
import app.util.callbacks.FavoriteCallback;
import app.util.callbacks.RelatedContentCallback;

public class VideoPlayerActivity extends BaseActivity implements OverlayHost {

    // UI Components & Managers
    public View filmInfoPanel;
    public RecyclerView relatedList;
    public View controlsView;
    public PlayerView playerView;
    public AppDialog dialog;

    public String artist;
    public TextView titleView;

    public boolean hdrSupported;
    public FilmEntity film; // Pour VOD
    public EpisodeEntity episode; // Pour Séries

    // Séries
    public boolean isSeries;
    public boolean controlsShown = false;
    public boolean infoVisible;
    public boolean relatedShown;

    public CardView advancedSettingsPanel;

    public LinearLayout aspectRatioButton;
    public SynopsisAutoScrollView synopsisView;
    public AudioOffsetProcessor audioProcessor;
    public PlayerTickTask tickTask;
    public boolean afrInterrupted = false;

    public long afrResumePosition = 0L;

    public FrameRateEstimator frameRateEstimator;
    public DisplayModeController displayModeController;
    public ExecutorService executor;
    public final PlayerComponent playerComponent;

    public String episodeId;

    public long userId;
    public long playlistId;

    public int currentIndex;

    public String currentUri;

    public int errorCount;

    // Gestion du long hit pour fermer l'app

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public PlayerActionTask3 pendingHideRunnable;
    public boolean closing = false;

    /**
     * The result is AppUtils.formatTime's text, then " - ", then the short date in the default
     * locale. Both parts come from the same timestamp, so they always describe the same instant.
     */
    public final String buildTitleWithDate() {
        long timestamp = System.currentTimeMillis();
        String dateTimePart = AppUtils.formatTime(this, timestamp);
        String datePart = java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT, java.util.Locale.getDefault())
                .format(new java.util.Date(timestamp));
        return dateTimePart + " - " + datePart;
    }

    /**
     * Visible buttons are chained for D-pad focus as replay, then previous, then next. Previous
     * and Next are dimmed to half alpha and disabled when there is no such episode. Neither is
     * ever linked as a focus target when disabled, and NO_ID leaves the choice to the default
     * focus search.
     */
    public final void updateEpisodeNavigation() {
        View controller = playerView.findViewById(androidx.media3.ui.R.id.exo_controller);
        if (controller == null) return;

        View navContainer = controller.findViewById(R.id.episodeNavigationContainer);
        View btnPrev = controller.findViewById(R.id.btnPreviousEpisode);
        View btnNext = controller.findViewById(R.id.btnNextEpisode);
        View btnReplay = controller.findViewById(androidx.media3.ui.R.id.exo_ffwd);

        // For non-series content the navigation container is hidden. The replay button's right
        // focus link is also reset, because an earlier series episode may have pointed it at a
        // navigation button.
        if (!isSeries) {
            if (navContainer != null) {
                navContainer.setVisibility(View.GONE);
            }
            // Revenir à l'état normal si ce n'est pas une série
            if (btnReplay != null) {
                btnReplay.setNextFocusRightId(View.NO_ID);
            }
            return; // Arrêter l'exécution ici
        }

        // C'est une série. On affiche le conteneur de navigation.
        if (navContainer != null) {
            navContainer.setVisibility(View.VISIBLE);
        }

        // Both flags are read once so every button and focus link below uses the same state.
        boolean hasPrevious = hasPreviousEpisode();
        boolean hasNext = hasNextEpisode2();

        // Gérer la navigation vers l'épisode précédent
        if (btnPrev != null) {
            btnPrev.setEnabled(hasPrevious);
            btnPrev.setAlpha(hasPrevious ? 1.0f : 0.5f);
            btnPrev.setOnClickListener(new PlayerActionListener(this, 13));

            // Le bouton de gauche doit avoir le focus ReplayButton à sa gauche
            btnPrev.setNextFocusLeftId(btnReplay != null ? btnReplay.getId() : View.NO_ID);
            // Et le bouton suivant à sa droite si disponible
            if (btnNext != null && hasNext) {
                btnPrev.setNextFocusRightId(btnNext.getId());
            } else {
                btnPrev.setNextFocusRightId(View.NO_ID);
            }
        }

        // Gérer la navigation vers l'épisode suivant
        if (btnNext != null) {
            btnNext.setEnabled(hasNext);
            btnNext.setAlpha(hasNext ? 1.0f : 0.5f);
            btnNext.setOnClickListener(new PlayerActionListener(this, 14));

            // Le bouton de droite doit avoir le bouton précédent à sa gauche si disponible
            if (btnPrev != null && hasPrevious) {
                btnNext.setNextFocusLeftId(btnPrev.getId());
            } else {
                btnNext.setNextFocusLeftId(btnReplay != null ? btnReplay.getId() : View.NO_ID);
            }
            // Et pas de focus à droite si c'est le dernier bouton
            btnNext.setNextFocusRightId(View.NO_ID);
        }

        // Gérer le focus de sortie du bouton reload
        if (btnReplay != null) {
            // Le bouton Reload doit pouvoir sauter à droite.
            // Si Prev existe, il va à Prev. Sinon, il va à Next.
            if (hasPrevious && btnPrev != null) {
                btnReplay.setNextFocusRightId(btnPrev.getId());
            } else if (hasNext && btnNext != null) {
                btnReplay.setNextFocusRightId(btnNext.getId());
            } else {
                btnReplay.setNextFocusRightId(View.NO_ID);
            }
        }
    }

    @Override
    public final void onOverlayStateChanged() {
        // Posting to the player view runs the update on a later main-loop pass, after the current
        // layout and overlay change has been processed.
        if (playerView != null) {
            playerView.post(new PlayerActionTask3(this, 6));
        }
    }

    /**
     * A non-empty currentUri takes precedence over the "videoUrl" intent extra. This method
     * returns null when neither exists.
     */
    public final String getVideoUrl() {
        if (!TextUtils.isEmpty(currentUri)) {
            return currentUri;
        }
        if (getIntent() != null) {
            return getIntent().getStringExtra("videoUrl");
        }
        return null;
    }

    /**
     * This does nothing unless an episode is set. An empty reason falls back to artist, which
     * itself may be null. The same text is written to the main title and to the info panel title,
     * and setSelected(true) on the info panel title lets a marquee run if one is configured.
     */
    public final void updateTitle(String reason) {
        if (episode == null) return;

        String intentReason = reason;
        if (TextUtils.isEmpty(intentReason)) {
            intentReason = artist;
        }

        int season = episode.seasonNumber;
        int episodeNumber = episode.episodeNumber;
        String episodeTitle = episode.getTitle();

        String textToDisplay = formatEpisodeTitle(season, episodeNumber, intentReason, episodeTitle);

        TextView titleTv = titleView;
        if (titleTv != null) {
            titleTv.setText(textToDisplay);
            titleTv.setVisibility(View.VISIBLE);
        }
        // Mettre à jour le panneau d'information latéral si visible
        if (filmInfoPanel != null) {
            TextView titleTvInfo = filmInfoPanel.findViewById(R.id.filmTitle);
            if (titleTvInfo != null) {
                titleTvInfo.setText(textToDisplay);
                titleTvInfo.setSelected(true);
            }
        }

        onTitleUpdated();
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // While a view or dialog reported by AppUtils is active, every key goes to the default
        // dispatch and none of the panel rules below apply.
        if (AppUtils.isViewReady()) return super.dispatchKeyEvent(event);
        if (AppUtils.isDialogShowing()) return super.dispatchKeyEvent(event);
        // While the options dialog is showing, the dialog's own views get the key first. If they
        // do not consume it, default dispatch runs and the player panels never see it.
        if (isOptionsDialogShowing()) {
            Dialog optionsDialog = dialog;
            if (optionsDialog != null) {
                Window dialogWindow = optionsDialog.getWindow();
                if (dialogWindow != null) {
                    View dialogContent = dialogWindow.getDecorView();
                    if (dialogContent != null) {
                        boolean handledByDialog = dialogContent.dispatchKeyEvent(event);
                        if (handledByDialog) {
                            return true; // L'événement a été consommé par une vue interne du dialog
                        }
                    }
                }
            }
            return super.dispatchKeyEvent(event); // Ne rien faire si une dialogue est ouverte et n'a pas géré l'événement
        }

        // This block only logs the current focus. The resource lookup can throw for views whose id
        // is not a resource, such as NO_ID, so the raw id is logged instead.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            Log.d("VideoPlayerActivity", "[DispatchKey] Événement TOUCHE BAS reçu. Code: " + event.getKeyCode()
                    + ", Panneau Droit Visible: " + relatedShown + ", Panneau Gauche Visible: " + infoVisible
                    + ", Contrôles Visibles: " + controlsShown);
            View currentFocus = getCurrentFocus();
            if (currentFocus != null) {
                String resourceEntryName;
                try {
                    resourceEntryName = getResources().getResourceEntryName(currentFocus.getId());
                } catch (Exception e) {
                    resourceEntryName = String.valueOf(currentFocus.getId());
                }
                Log.d("VideoPlayerActivity", "[DispatchKey] Focus actuel: " + currentFocus.getClass().getSimpleName()
                        + " ID: " + resourceEntryName);
            } else {
                Log.d("VideoPlayerActivity", "[DispatchKey] Aucun focus détecté.");
            }
        }

        // PRIORITÉ 1 : GESTION SPÉCIALE DU BOUTON "BACK"
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (event.getRepeatCount() == 0) {
                    // Ces vérifications n'influencent pas le démarrage du timer de long press.
                    if ((advancedSettingsPanel != null && advancedSettingsPanel.getVisibility() == View.VISIBLE)
                            || isOptionsDialogShowing()) {
                    }
                    if (!AppUtils.isViewReady() && !AppUtils.isDialogShowing()) {
                    }
                    closing = false;
                    // The runnable is created once and reused so that removeCallbacks always
                    // matches the instance that was posted. A fresh instance each time would leave
                    // older posts uncancelled.
                    if (pendingHideRunnable == null) {
                        pendingHideRunnable = new PlayerActionTask3(this, 7);
                    }
                    // Any earlier pending post is removed before rescheduling, so only one
                    // long-press timer is ever queued.
                    mainHandler.removeCallbacks(pendingHideRunnable);
                    // The delay is the system long-press timeout. A Back release before it fires
                    // cancels the runnable in the ACTION_UP branch.
                    mainHandler.postDelayed(pendingHideRunnable, ViewConfiguration.getLongPressTimeout());
                    return true; // Consomme l'événement DOWN car on attend le UP ou le timer.
                }
                // event.getRepeatCount() > 0
                closeAppOnLongPress();
                // The flag tells the coming ACTION_UP that the press was already handled as a long
                // press, so onBackPressed is not called as well.
                closing = true; // Marque que l'app a dû fermer suite à un long press.
                return true; // Consomme l'événement.
            }
            if (event.getAction() == KeyEvent.ACTION_UP) {
                // After a long press, the release only clears the flag and the timer and is
                // consumed. Otherwise a held Back would both close and navigate back.
                if (closing) {
                    closing = false; // Réinitialise le flag pour le prochain cycle.
                    if (pendingHideRunnable != null) {
                        mainHandler.removeCallbacks(pendingHideRunnable);
                    }
                    return true; // Consomme l'événement.
                }
                // Appui simple : on annule le timer et on laisse onBackPressed gérer le retour.
                if (pendingHideRunnable != null) {
                    mainHandler.removeCallbacks(pendingHideRunnable);
                }
                // A short press reaches onBackPressed here, from the ACTION_UP event rather than
                // the DOWN event, because only the release shows the press was short.
                onBackPressed();
                return true;
            }
        }

        // The branches below are checked in order: the focused info panel, then the info panel
        // without focus, then the related list, then the visible controls, then the all-hidden
        // state. The first branch whose condition holds handles the key, so reordering them
        // changes which panel wins when several flags are set.
        if (infoVisible && filmInfoPanel != null && filmInfoPanel.hasFocus()) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                int keyCode = event.getKeyCode();
                // 1. On "mange" le DPAD_DOWN
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    Log.d("VideoPlayerActivity", "[DispatchKey] DPAD_DOWN bloqué car panneau info visible avec focus");
                    return true;
                }
                // 2. On gère DPAD_RIGHT
                else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    // Series and films hide the synopsis through different calls. Focus then
                    // returns to the player view.
                    if (isSeries) {
                        hideSynopsis();
                    } else {
                        hideSynopsisIfShown();
                    }
                    playerView.requestFocus();
                    return true;
                }
                // 3. On gère DPAD_CENTER/ENTER pour l'auto-scroll
                else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (synopsisView != null) {
                        // OK toggles the synopsis auto-scroll between paused and running. The key
                        // is consumed even when scrolling is not active, as long as the synopsis
                        // view exists.
                        if (synopsisView.isPausedState()) {
                            if (synopsisView.isAutoScrolling() && synopsisView.isPausedState()) {
                                synopsisView.resumeAutoScroll();
                            }
                        } else {
                            if (synopsisView.isAutoScrolling() && !synopsisView.isPausedState()) {
                                synopsisView.pauseAutoScroll();
                            }
                        }
                        return true;
                    }
                }

                else {
                    return filmInfoPanel.dispatchKeyEvent(event);
                }
            }
            // Key releases, and any DOWN key not handled above, are routed straight to the info
            // panel rather than the activity.
            return filmInfoPanel.dispatchKeyEvent(event);
        }
        else if (infoVisible && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
            Log.d("VideoPlayerActivity", "[DispatchKey] DPAD_DOWN bloqué car panneau info visible sans focus");
            return true;
        }
        else if (relatedShown && controlsView != null && relatedList != null && relatedList.hasFocus()) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                int keyCode = event.getKeyCode();
                // In the related list, Left or Back closes the panel instead of moving focus out
                // of it.
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_BACK) {
                    hideRelatedPanel();
                    return true;
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    int itemCount = (relatedList.getAdapter() != null) ? relatedList.getAdapter().getItemCount() : 0;
                    if (itemCount > 0) {
                        // Starting at -1, which equals RecyclerView.NO_POSITION, means the
                        // position also counts as unknown when no child has focus. Focus is then
                        // moved to the first visible item, or the first child, or the list itself.
                        int focusedPos = -1;
                        View focused = relatedList.getFocusedChild();
                        if (focused != null) {
                            RecyclerView.ViewHolder vh = relatedList.E(focused);
                            if (vh != null) focusedPos = vh.getAdapterPosition();
                        }
                        if (focusedPos == RecyclerView.NO_POSITION) {
                            RecyclerView.LayoutManager lm = relatedList.getLayoutManager();
                            View target = null;
                            if (lm instanceof LinearLayoutManager) {
                                int first = ((LinearLayoutManager) lm).f1();
                                if (first != RecyclerView.NO_POSITION) {
                                    target = lm.s(first);
                                }
                            }
                            if (target == null) target = relatedList.getChildAt(0);
                            if (target != null) target.requestFocus();
                            else relatedList.requestFocus();
                            return true;
                        }
                        // Up on the first item and Down on the last item are consumed so focus
                        // stays inside the list instead of escaping to other views.
                        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && focusedPos <= 0) {
                            return true;
                        }
                        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && focusedPos >= itemCount - 1) {
                            return true;
                        }
                    }
                }
            }
            // Every other key, including releases, goes only to the related list while it holds
            // focus.
            return relatedList.dispatchKeyEvent(event);
        }
        else if (controlsShown) {
            // Si les contrôles sont visibles, ils gèrent leurs propres touches.
            // On s'assure juste que les touches de navigation rafraîchissent le timer.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                int keyCode = event.getKeyCode();
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP
                        || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                        || keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                        || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                        || keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                        || keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Any navigation or OK press restarts the auto-hide timer of the controls. The
                    // key itself is still handled by the default dispatch.
                    showControlsTemporarily(); // réinitialise le timer
                }
            }
            // On laisse les contrôles gérer leurs propres touches (gauche/droite, centre, etc.)
            return super.dispatchKeyEvent(event);
        }
        // PRIORITÉ 4 : Le panneau est CACHÉ (état par défaut)
        else if (!controlsShown && !infoVisible && !relatedShown) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        // Le panneau est caché, un clic "OK" montre les contrôles.
                        showControls();
                        return true;

                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        Log.d("VideoPlayerActivity", "[DispatchKey] DPAD_LEFT (Priorité 4) détecté. isSeries=" + isSeries + ", film=" + (film != null) + ", episode=" + (episode != null));
                        if (!isSeries && film != null) {
                            AppUtils.showPremiumOverlay(this, getString(R.string.premium_side_panel_information), new FavoriteCallback(this, 20));
                            return true;
                        } else if (isSeries && episode != null) {
                            AppUtils.showPremiumOverlay(this, getString(R.string.premium_side_panel_information), new SideKeyHandler(this, 19));
                            return true;
                        }
                        break;

                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        Log.d("VideoPlayerActivity", "[DispatchKey] DPAD_RIGHT (Priorité 4) détecté. isSeries=" + isSeries + ", film=" + (film != null) + ", episode=" + (episode != null) + ", relatedPanel=" + (controlsView != null) + ", isRelatedVisible=" + (relatedShown));
                        Log.d("VideoPlayerActivity", "[RelatedContent] showRelatedContentPanel appelé. Panel null? " + (controlsView == null) + ", isVisible: " + (relatedShown));
                        AppUtils.showPremiumOverlay(this, getString(R.string.premium_side_panel_related_content), new RelatedContentCallback(this, 18));
                        return true;

                    case KeyEvent.KEYCODE_DPAD_DOWN: {
                        Log.d("VideoPlayerActivity", "[DispatchKey] DPAD_DOWN (Priorité 4) - Vérification avant affichage contrôles");
                        Log.d("VideoPlayerActivity", "  -> isFilmInfoVisible: " + infoVisible + ", isRelatedContentVisible: " + relatedShown);
                        Log.d("VideoPlayerActivity", "  -> filmInfoLayout hasFocus: " + (filmInfoPanel != null && filmInfoPanel.hasFocus()));
                        Log.d("VideoPlayerActivity", "  -> relatedRecyclerView hasFocus: " + (relatedList != null && relatedList.hasFocus()));
                        // A panel flag or a panel holding focus still blocks the controls here. In
                        // that case DPAD_DOWN is consumed without any effect.
                        if (infoVisible || relatedShown ||
                                (filmInfoPanel != null && filmInfoPanel.hasFocus()) ||
                                (relatedList != null && relatedList.hasFocus())) {
                            Log.w("VideoPlayerActivity", "[DispatchKey] DPAD_DOWN - Affichage des contrôles BLOQUÉ car un panneau est actif");
                            return true;
                        }
                        Log.d("VideoPlayerActivity", "[DispatchKey] DPAD_DOWN - Affichage des contrôles autorisé");
                        showControls();
                        return true;
                    }
                }
            }
        }

        // Si aucune des priorités ci-dessus n'a traité l'événement, on le laisse se propager.
        return super.dispatchKeyEvent(event);

    }

    /**
     * Keys are built in this order. A series with an episode id yields, for example, userId 5,
     * playlistId 2 and episodeId "e9" giving "episode:5:2:e9". Otherwise a positive index yields
     * "movie:5:2:3". Otherwise the key is "vod:5:2". An index of 0 or below therefore shares the
     * single vod key for that user and playlist.
     */
    public final String getPlaybackKey() {
        if (isSeries && !TextUtils.isEmpty(episodeId)) {
            // Une clé unique pour chaque épisode
            return "episode:" + userId + ":" + playlistId + ":" + episodeId;
        }
        if (currentIndex > 0) {
            return "movie:" + userId + ":" + playlistId + ":" + currentIndex;
        }
        // Cas par défaut
        return "vod:" + userId + ":" + playlistId;
    }
}
