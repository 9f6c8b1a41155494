/*
 * Runs favorite-removal work for the favorites panel, with the step chosen by mode. Modes 0 and 1
 * read the active user and playlist from SessionManager, delete the channel's favorite row for
 * that pair and request a remote sync. Mode 1 then posts a copy of itself with mode 2 to the main
 * looper, and that copy shows a toast and reloads the panel at the same position. Failures are
 * logged and handed to a FocusRunnable (mode 0) or a ChannelFavTask (mode 1) posted on the main
 * thread.
 */
package app.epg;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.albevo.wave_iptv.ChaineTVEntity;

import app.remotesync.SyncManager;
import app.session.SessionManager;
import app.util.AppUtils;

/**
 * Removes a channel from the favorites in the database and reports the result.
 */
public final class FavoriteRemovalTask implements Runnable {

    /**
     * mode picks the branch of run(); position is the list row carried through to the follow-up
     * tasks and to the panel reload.
     */
    public final int mode, position;
    public final ChaineTVEntity channel;
    public final FavoritesPanelManager manager;

    public FavoriteRemovalTask(FavoritesPanelManager manager, ChaineTVEntity channel,
                               int position, int mode) {
        this.mode = mode;
        this.manager = manager;
        this.channel = channel;
        this.position = position;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                ChaineTVEntity channel = this.channel;
                FavoritesPanelManager manager = this.manager;
                Context appContext = manager.activity.getApplicationContext();

                long activeUserId = SessionManager.getInstance(appContext).getActiveUserId();
                long activePlaylistId = SessionManager.getInstance(appContext).getActivePlaylistId();

                // -1 marks no active user or playlist; the task then ends silently, with no
                // deletion, sync, toast or reload.
                if (activeUserId == -1 || activePlaylistId == -1) {
                    return;
                }

                try {
                    // Supprimer de la base de données
                    manager.database.chaineFavoriteDao().removeFavorite(channel.channelId, activeUserId, activePlaylistId);
                    // Sync is requested only after the delete returns without throwing.
                    SyncManager.getInstance(appContext).requestSync();
                    // On success mode 0 shows no toast and does no reload; only this log records
                    // it.
                    Log.d("ChannelFavManager", "Favori supprimé de la DB: " + channel.getDisplayName());
                } catch (Exception e) {
                    Log.e("ChannelFavManager", "Erreur lors de la suppression du favori de la DB", e);
                    new Handler(Looper.getMainLooper()).post(new FocusRunnable(manager, this.position, 1));
                }
                return;
            case 1:
                ChaineTVEntity channel2 = this.channel;
                int position = this.position;
                FavoritesPanelManager manager2 = this.manager;
                Context appContext2 = manager2.activity.getApplicationContext();
                long activeUserId2 = SessionManager.getInstance(appContext2).getActiveUserId();
                long activePlaylistId2 = SessionManager.getInstance(appContext2).getActivePlaylistId();
                if (activeUserId2 == -1 || activePlaylistId2 == -1) {
                    return;
                }
                try {
                    manager2.database.chaineFavoriteDao().removeFavorite(channel2.channelId, activeUserId2, activePlaylistId2);
                    SyncManager.getInstance(appContext2).requestSync();
                    // The toast and reload are posted to the main looper as a new task with mode
                    // 2, so they run on the UI thread rather than the thread that ran this task.
                    new Handler(Looper.getMainLooper()).post(new FavoriteRemovalTask(manager2, channel2, position, 2));
                    return;
                } catch (Exception e2) {
                    Log.e("ChannelFavManager", "Erreur lors de la suppression du favori de la DB", e2);
                    new Handler(Looper.getMainLooper()).post(new ChannelFavTask(manager2, 2));
                    return;
                }
            default:
                FavoritesPanelManager manager3 = this.manager;
                Activity activity = manager3.activity;
                // A finishing or destroyed activity gets no toast and no reload.
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                AppUtils.makeCustomToast(activity, "'" + this.channel.getDisplayName() + "' supprimé des favoris", 0).show();
                // Reloads the panel asynchronously, passing the removed row's position.
                manager3.loadPanelAsync(this.position);
                return;
        }
    }
}
