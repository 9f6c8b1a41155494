/*
 * Starts a cloud sync import from a session in two phases that share this class, with mode
 * choosing the phase. Mode 0 touches views, so it must run on the main thread. It builds the
 * transition overlay once and caches it on the activity, animates it in, puts the connection menu
 * into its loading state, and then queues the same class with mode 1. Any other mode counts users
 * and playlists in the database to decide whether this is a fresh install. It then posts that
 * result with the session id through runOnUiThread to ActionRunnable mode 19.
 */
package app.onboarding.tasks;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.leanback.widget.c0_2;

import app.async.callbacks.ActionRunnable;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import java.util.ArrayList;

/**
 * All fields are final and set once, so an instance only carries its arguments from the code that
 * posts it to run().
 */
public final class CloudSyncStarter implements Runnable {
    /**
     * 0 selects the overlay and menu phase; any other value takes the database count branch, and
     * run() passes 1 when it chains to that phase.
     */
    public final int mode;

    public final AppIntroActivity activity;
    /**
     * Passed through unchanged from the first phase to the second and then to ActionRunnable; in
     * this class it is only logged.
     */
    public final String sessionId;
    public CloudSyncStarter(AppIntroActivity activity, String sessionId, int mode) {
        this.mode = mode;
        this.activity = activity;

        this.sessionId = sessionId;
    }

    @Override
    public final void run() {
        String sessionId = this.sessionId;
        int mode = this.mode;

        AppIntroActivity activity = this.activity;
        switch (mode) {
            case 0:
                // Only the view work is skipped for a finishing or destroyed activity; the
                // logging, menu update and queuing of the second phase below still run.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    // The overlay is built only once; later runs find slideContainer set and reuse
                    // the views already cached on the activity.
                    if (activity.slideContainer == null) {
                        // Inflated with no parent; it is attached to the content view further down
                        // only if a container was found.
                        View overlay = activity.getLayoutInflater().inflate(R.layout.cloud_sync_transition_overlay, null);
                        activity.slideContainer = (FrameLayout) overlay.findViewById(R.id.cloudSyncTransitionOverlay);
                        // Falls back to the inflated root when the id is not inside it but the
                        // root is itself a FrameLayout; if neither holds, slideContainer stays
                        // null, nothing is attached, and the next run inflates again.
                        if (activity.slideContainer == null && (overlay instanceof FrameLayout)) {
                            activity.slideContainer = (FrameLayout) overlay;
                        }
                        if (activity.slideContainer != null) {
                            // Any of these lookups may return null; every later use checks its
                            // field before touching it.
                            activity.progressOverlay = overlay.findViewById(R.id.cloudSyncTransitionCard);
                            activity.logoImage = (ImageView) overlay.findViewById(R.id.cloudSyncTransitionIcon);
                            activity.titleText = (TextView) overlay.findViewById(R.id.cloudSyncTransitionTitle);
                            activity.messageText = (TextView) overlay.findViewById(R.id.cloudSyncTransitionSubtitle);
                            activity.progressBar = (ProgressBar) overlay.findViewById(R.id.cloudSyncTransitionProgress);
                            ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
                            // Without a content view the fields are still set but the overlay is
                            // never added, so the animation below runs on views that are not on
                            // screen.
                            if (root != null) {
                                root.addView(overlay);
                            }
                        }
                    }
                    if (activity.slideContainer != null) {
                        // Records the current uptime as the last touch time and removes any
                        // pending footer-hide callback, so that queued run is dropped.
                        activity.lastTouchTime = SystemClock.uptimeMillis();
                        if (activity.hideFooterRunnable != null) {
                            activity.mainHandler.removeCallbacks(activity.hideFooterRunnable);
                        }
                        if (activity.titleText != null) {
                            activity.titleText.setText(R.string.cloud_sync_transition_title);
                        }
                        if (activity.messageText != null) {
                            activity.messageText.setText(R.string.cloud_sync_transition_subtitle);
                        }
                        if (activity.progressBar != null) {
                            activity.progressBar.setIndeterminate(true);
                        }
                        // These start values match the from-values of the animators below, so the
                        // first frame does not jump; the container is made transparent before it
                        // is made visible.
                        activity.slideContainer.setAlpha(0f);
                        activity.slideContainer.setVisibility(View.VISIBLE);
                        if (activity.progressOverlay != null) {
                            activity.progressOverlay.setAlpha(0f);
                            activity.progressOverlay.setScaleX(0.92f);
                            activity.progressOverlay.setScaleY(0.92f);
                        }
                        if (activity.logoImage != null) {
                            activity.logoImage.setAlpha(0f);
                            activity.logoImage.setScaleX(0.7f);
                            activity.logoImage.setScaleY(0.7f);
                        }
                        // Cancels a previous entrance set that may still be running, so two sets
                        // never drive the same properties at once.
                        if (activity.fadeAnimator != null) {
                            activity.fadeAnimator.cancel();
                        }
                        // The background fades in over 180 ms while the card and logo take 260 ms,
                        // so with playTogether the background is opaque before the children
                        // settle.
                        Animator overlayFade = ObjectAnimator.ofFloat(activity.slideContainer, View.ALPHA, 0f, 1f);
                        overlayFade.setDuration(180L);
                        // Each child animator exists only if its view was found; the null checks
                        // below leave the missing ones out of the set.
                        Animator cardFade = activity.progressOverlay != null ? ObjectAnimator.ofFloat(activity.progressOverlay, View.ALPHA, 0f, 1f) : null;
                        Animator cardScaleX = activity.progressOverlay != null ? ObjectAnimator.ofFloat(activity.progressOverlay, View.SCALE_X, 0.92f, 1f) : null;
                        Animator cardScaleY = activity.progressOverlay != null ? ObjectAnimator.ofFloat(activity.progressOverlay, View.SCALE_Y, 0.92f, 1f) : null;
                        Animator logoFade = activity.logoImage != null ? ObjectAnimator.ofFloat(activity.logoImage, View.ALPHA, 0f, 1f) : null;
                        Animator logoScaleX = activity.logoImage != null ? ObjectAnimator.ofFloat(activity.logoImage, View.SCALE_X, 0.7f, 1f) : null;
                        Animator logoScaleY = activity.logoImage != null ? ObjectAnimator.ofFloat(activity.logoImage, View.SCALE_Y, 0.7f, 1f) : null;
                        activity.fadeAnimator = new AnimatorSet();
                        ArrayList<Animator> animators = new ArrayList<>();
                        animators.add(overlayFade);
                        if (cardFade != null) {
                            cardFade.setDuration(260L);
                            animators.add(cardFade);
                        }
                        if (cardScaleX != null) {
                            cardScaleX.setDuration(260L);
                            // With an overshoot interpolator the scale briefly passes 1.0 before
                            // settling back; the logo uses tension 1.1 against 0.9 for the card,
                            // so it overshoots further.
                            cardScaleX.setInterpolator(new OvershootInterpolator(0.9f));
                            animators.add(cardScaleX);
                        }
                        if (cardScaleY != null) {
                            cardScaleY.setDuration(260L);
                            cardScaleY.setInterpolator(new OvershootInterpolator(0.9f));
                            animators.add(cardScaleY);
                        }
                        if (logoFade != null) {
                            logoFade.setDuration(260L);
                            animators.add(logoFade);
                        }
                        if (logoScaleX != null) {
                            logoScaleX.setDuration(260L);
                            logoScaleX.setInterpolator(new OvershootInterpolator(1.1f));
                            animators.add(logoScaleX);
                        }
                        if (logoScaleY != null) {
                            logoScaleY.setDuration(260L);
                            logoScaleY.setInterpolator(new OvershootInterpolator(1.1f));
                            animators.add(logoScaleY);
                        }
                        // All collected animators start together; keeping the set on the activity
                        // lets the next run cancel it.
                        activity.fadeAnimator.playTogether(animators);
                        activity.fadeAnimator.start();
                    }
                }
                // Reached whether or not the overlay was shown.
                Log.d("AppIntroActivity", "[CLOUD SYNC] startCloudImportFromSession sessionId=" + sessionId);
                activity.scheduleLoadingHide();
                // The menu fragment may be absent; when it is present its cloud sync section is
                // shown with the progress view visible and a loading status in the secondary text
                // colour.
                if (activity.connectionMenuFragment != null) {
                    activity.connectionMenuFragment.showCloudSyncSection();
                    if (activity.connectionMenuFragment.cloudSyncProgress != null) {
                        activity.connectionMenuFragment.cloudSyncProgress.setVisibility(View.VISIBLE);
                    }
                    if (activity.connectionMenuFragment.cloudSyncStatusText != null) {
                        // The colour and the text are applied only when the status view exists,
                        // with the colour set first.
                        activity.connectionMenuFragment.setStatusColor(R.color.text_secondary);

                        activity.connectionMenuFragment.cloudSyncStatusText.setText(R.string.cloud_sync_loading);

                    }
                }
                // Created with the application context on first use and kept on the activity; an
                // existing instance is reused.
                if (activity.slideHelper == null) {
                    activity.slideHelper = new c0_2(activity.getApplicationContext(), 4);
                }

                // Queues the second phase with the same activity and session id and mode 1, which
                // takes the default branch below.
                activity.runOnExecutor(new CloudSyncStarter(activity, sessionId, 1));
                break;
            default:
                // Stays false when a playlist is being added, when a user id was supplied, when no
                // database is available, or when a count throws.
                boolean isFreshInstall = false;

                if (!activity.isAdditionalPlaylist && activity.providedUserId == -1) {
                    if (activity.database == null) {
                        // The database handle is fetched on first use and cached on the activity.
                        activity.database = AppDatabase.getInstance(activity.getApplicationContext());
                    }
                    // Vérifier s'il n'y a pas d'utilisateur (première installation)
                    if (activity.database != null) {
                        try {
                            int userCount = activity.database.userDao().countUsers();
                            // Vérifier aussi s'il n'y a pas de playlist
                            int playlistCount = activity.database.playlistDao().countAll();
                            Log.d("AppIntroActivity", "[CLOUD SYNC] Pre-import counts users=" + userCount + " playlists=" + playlistCount);
                            // Example: users=0 and playlists=0 gives true; users=0 and playlists=3
                            // gives false.
                            isFreshInstall = userCount == 0 && playlistCount == 0;
                        } catch (Exception e) {
                            Log.w("AppIntroActivity", "[CLOUD SYNC] Unable to check pre-import counts", e);
                        }
                    }
                }
                // The second phase ends by passing the session id and the fresh-install flag to
                // ActionRunnable mode 19 through runOnUiThread.
                activity.runOnUiThread(new ActionRunnable(activity, sessionId, isFreshInstall, 19));
                break;
        }
    }
}
