/*
 * Handles broadcasts for FilmsActivity, with the handling picked by the mode given at
 * construction. Mode 0 reloads films either on the UI thread or on the activity's executor. Mode 1
 * applies a film's watched-state change and refreshes the counts. Modes 2 to 4 reload when a group
 * name or group order action arrives, and any other mode reloads the media items unconditionally.
 */
package app.epg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.session.SessionManager;

import com.albevo.wave_iptv.FilmsActivity;

import java.util.concurrent.Executors;

/**
 * Broadcast receivers of FilmsActivity, chosen by mode.
 */
public final class FilmsBroadcastReceiver extends BroadcastReceiver {
    public final int mode;
    public final FilmsActivity activity;

    public FilmsBroadcastReceiver(FilmsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }


    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (mode) {
            case 0:
                FilmsActivity act = this.activity;
                // With no active playlist, the work goes to the UI thread, but only once the
                // groups list exists.
                if (SessionManager.getInstance(act).getActivePlaylistId() == -1L) {
                    if (act.groupsRecycler == null) {
                        return;
                    }
                    act.runOnUiThread(new FilmsLoadTask5(act, 0));
                } else {
                    // Exécution en arrière-plan pour libérer le thread UI
                    if (act.executor == null || act.executor.isShutdown()) {
                        act.executor = Executors.newFixedThreadPool(2);
                    }
                    act.executor.execute(new FilmsLoadTask5(act, 1));
                }

                return;

            case 1:
                // Only film broadcasts that carry a film id update a single item. Missing extras
                // default to -1, or to true for isWatched.
                if (intent != null && "film".equals(intent.getStringExtra("contentType"))) {
                    int channelId = intent.getIntExtra("filmId", -1);
                    boolean isWatched = intent.getBooleanExtra("isWatched", true);
                    long broadcastUserId = intent.getLongExtra("userId", -1L);
                    long broadcastPlaylistId = intent.getLongExtra("playlistId", -1L);
                    if (channelId != -1) {
                        activity.runOnUiThread(new FilmWatchedUpdateTask(this,
                                broadcastUserId,
                                broadcastPlaylistId,
                                channelId,
                                isWatched));
                    }
                }

                // These steps run for every broadcast in this mode, film or not, so the counts are
                // marked stale.
                MediaGroupCountCache.markStale();
                activity.countsLoaded = false;
                // Items are reloaded at once only while the drawer is open; otherwise only the
                // stale marks remain.
                if (activity.drawerLayout.isOpen()) {
                    activity.loadMediaItems();
                }

                return;

            case 2:
                // Modes 2 and 3 handle the same action in the same way.
                if ("com.albevo.wave_iptv.ACTION_GROUP_NAME_CHANGED".equals(intent.getAction())) {
                    activity.reload();
                }

                return;

            case 3:
                if ("com.albevo.wave_iptv.ACTION_GROUP_NAME_CHANGED".equals(intent.getAction())) {
                    activity.reload();
                }

                return;

            case 4:
                if ("com.albevo.wave_iptv.ACTION_GROUP_ORDER_CHANGED".equals(intent.getAction())) {
                    activity.reload();
                }

                return;

            default:
                activity.loadMediaItems();
        }

    }
}
