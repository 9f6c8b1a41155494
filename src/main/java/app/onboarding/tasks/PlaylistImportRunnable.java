/*
 * Finishes a playlist import once loading ends, choosing failure or success from the flags it was
 * built with and from the activity's state. On failure it either returns a cancelled result to the
 * calling activity or shows an error toast. On success it requests search indexing for the owning
 * user, calls deleteQrSession on the menu fragment, and records analytics. For "id" playlists it
 * also stores the server login in preferences. It then either starts EPG processing and returns
 * the new playlist to the caller, or marks onboarding complete and runs the summary step.
 */
package app.onboarding.tasks;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;




import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;
import com.albevo.wave_iptv.onboarding.slides.ConnectionMenuSlideFragment;


import app.util.AppPreferences;

import com.albevo.wave_iptv.onboarding.OnboardingAnalytics;
import com.albevo.wave_iptv.onboarding.OnboardingPreferences;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.schedulers.Schedulers;






import app.session.SessionManager;

import app.util.AppUtils;
import app.util.ContentType;
import app.util.SearchIndexManager;

import java.util.EnumSet;

public final class PlaylistImportRunnable implements Runnable {
    public final AppIntroActivity activity;
    /**
     * The value -1 means no playlist id; it blocks search indexing and affects the failure test in
     * run().
     */
    public final long playlistId;
    /**
     * When true, run() skips the failure test and goes straight to the success path.
     */
    public final boolean isAdditional;
    public final boolean isReplacement;
    /**
     * Counts only together with isReplacement in the failure test.
     */
    public final boolean hasPendingEpg;
    public final PlaylistEntity playlist;

    public PlaylistImportRunnable(long playlistId, PlaylistEntity playlistEntity, AppIntroActivity activity, boolean isAdditional, boolean isReplacement, boolean hasPendingEpg) {

        this.activity = activity;
        this.playlistId = playlistId;
        this.isAdditional = isAdditional;
        this.isReplacement = isReplacement;
        this.hasPendingEpg = hasPendingEpg;
        this.playlist = playlistEntity;
    }

    @Override
    public final void run() {


                AppIntroActivity activity = this.activity;

                // The loading modal is hidden first, on the failure and success paths alike.
                activity.hideLoadingModal();
                long providedUserId = activity.providedUserId;
                long playlistId = this.playlistId;
                // Example: providedUserId=7, isAdditionalPlaylist=false and playlistId=12 gives
                // true; providedUserId=-1 always gives false.
                boolean isNewProfileImport = providedUserId != -1L && !activity.isAdditionalPlaylist && playlistId != -1L;
                if (!this.isAdditional) {
                    boolean isReplacement = this.isReplacement;
                    // Failure unless one of three cases holds: a replacement with pending EPG, a
                    // finish already requested with a real playlist id, or a replacement during a
                    // new-profile import. Example: isReplacement=false with finishRequested=false
                    // fails.
                    if ((!isReplacement || !this.hasPendingEpg) && (!activity.finishRequested || playlistId == -1L) && (!isNewProfileImport || !isReplacement)) {
                        if (activity.isAdditionalPlaylist) {
                            Log.d("AppIntroActivity", "Additional playlist addition failed - returning to previous activity");
                            // Result code 0 is RESULT_CANCELED, and the caller receives no
                            // playlist extras.
                            activity.setResult(0);
                            activity.finish();
                            return;
                        }
                        AppUtils.makeCustomToast(activity, activity.getString(R.string.text_erreur_lors_du_chargement), 1).show();
                        return;
                    }
                }
                // Owner order: the playlist's own owner if set, otherwise the supplied user id,
                // otherwise the active session user.
                long ownerId = SessionManager.getInstance(activity).getActiveUserId();
                PlaylistEntity playlist = this.playlist;
                if (playlist != null && playlist.getUserOwnerId() != -1L) {
                    ownerId = playlist.getUserOwnerId();
                } else {
                    long requestedUserId = activity.providedUserId;
                    if (requestedUserId != -1L) {
                        ownerId = requestedUserId;
                    }
                }
                // Indexing needs both a known owner and a playlist id; -1 for either skips it.
                if (ownerId != -1L && playlistId != -1L) {
                    SearchIndexManager.getInstance(activity).requestIndexing(ownerId, playlistId, EnumSet.of(ContentType.FILMS, ContentType.SERIES, ContentType.CHANNELS), "onboarding_import");
                }
                ConnectionMenuSlideFragment menuFragment = activity.connectionMenuFragment;
                if (menuFragment != null) {
                    Log.d("ConnectionMenuSlideFragment", "========== CLEANUP FIREBASE AFTER SUCCESS ==========");
                    menuFragment.deleteQrSession();
                }
                OnboardingAnalytics analytics = activity.analyticsTracker;
                // The type falls back to "unknown" when no entity was passed.
                analytics.trackConnectionSuccess(playlist != null ? playlist.getType() : "unknown", System.currentTimeMillis());
                // For "id" playlists the server login is also copied into the app's
                // preferences.
                if (playlist != null && "id".equalsIgnoreCase(playlist.getType())) {
                    AppPreferences handler = AppPreferences.getInstance(activity);
                    String serverUrl = playlist.getServerUrl();
                    String username = playlist.getUsername();
                    String password = playlist.getPassword();
                    // apply() updates the in-memory preferences at once and writes to disk in the
                    // background, with the three keys saved together.
                    SharedPreferences.Editor edit = ((SharedPreferences) handler.prefs).edit();
                    edit.putString("serverUrl", serverUrl);
                    edit.putString("username", username);
                    edit.putString("password", password);
                    edit.apply();
                }
                // Three exits: an additional playlist returns RESULT_OK (-1) with the new id and
                // name; with no supplied user id, onboarding is completed and the summary runs;
                // with a supplied user id, RESULT_OK is returned to the caller as well.
                if (activity.isAdditionalPlaylist) {
                    Log.d("AppIntroActivity", "Additional playlist added successfully - starting EPG before returning to previous activity");
                    activity.startEpgProcessingInBackground( 1);
                    Intent result = new Intent();
                    if (playlist != null) {
                        result.putExtra("new_playlist_id", playlist.getPlaylistId());
                        result.putExtra("new_playlist_name", playlist.getName());
                    }
                    activity.setResult(-1, result);
                    activity.finish();
                } else if (activity.providedUserId == -1 || activity.isAdditionalPlaylist) {
                    // Onboarding is marked complete before the summary work starts, passing the
                    // playlist type, or null when there is no entity.
                    OnboardingPreferences.setOnboardingCompleted(activity, playlist != null ? playlist.getType() : null);
                    Log.d("AppIntroActivity", "showContentSummaryDialog() appelée");
                    // The second callbacks instance, mode 5, is the onError argument of subscribe,
                    // so it runs only if mode 4 fails.
                    AppIntroCallbacks summaryCallbacks = new AppIntroCallbacks(activity, 4);
                    // Run the import action in the background and deliver its result on the main thread
                    Completable.fromRunnable(summaryCallbacks)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new com.google.firebase.firestore.remote.g_2(23), new AppIntroCallbacks(activity, 5));
                } else {
                    // Reached only when a user id was supplied.
                    Log.d("AppIntroActivity", "New profile playlist added successfully - starting EPG before returning to caller activity");
                    activity.startEpgProcessingInBackground( 1);
                    Intent result2 = new Intent();
                    if (playlist != null) {
                        result2.putExtra("new_playlist_id", playlist.getPlaylistId());
                        result2.putExtra("new_playlist_name", playlist.getName());
                    }
                    activity.setResult(-1, result2);
                    activity.finish();
                }

    }
}
