/*
 * Runs one of six favorites-panel jobs for a FavoritesPanelManager, chosen by the kind code given
 * at construction. Kinds 0, 3 and the default do database work and hand their result to the main
 * thread through a main-looper Handler. Kind 5 reads the visible rows and passes the EPG lookup to
 * the manager's executor. Kinds 2, 4 and 5 read or update views, so they must run on the main
 * thread. Kind 3 and the default both reload favorites and post a ListRefreshTask, and differ only
 * in the refresh code passed (3 versus 0) and the log text.
 */
package app.epg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import java.util.ArrayList;
import java.util.List;

import app.remotesync.SyncManager;
import app.session.SessionManager;

/**
 * Any kind outside 0 to 5 falls to the default branch, so an unknown code becomes a background
 * refresh.
 */
public final class ChannelFavTask implements Runnable {
    public final int kind;
    public final FavoritesPanelManager manager;

    public ChannelFavTask(FavoritesPanelManager fav, int i) {
        this.kind = i;
        this.manager = fav;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                FavoritesPanelManager fav = this.manager;
                Context ctx = fav.activity;
                long activeUserId = SessionManager.getInstance(ctx.getApplicationContext()).getActiveUserId();
                long activePlaylistId = SessionManager.getInstance(ctx.getApplicationContext()).getActivePlaylistId();
                boolean success = false;
                // -1 means there is no active user or playlist. In that case nothing is deleted or
                // synced, and success stays false, but the result is still posted.
                if (activeUserId != -1 && activePlaylistId != -1) {
                    try {
                        fav.database.chaineFavoriteDao().deleteAllForPlaylist(activeUserId, activePlaylistId);
                        // Sync is requested only after the delete returns without throwing, so a
                        // failed delete never triggers a sync.
                        SyncManager.getInstance(ctx.getApplicationContext()).requestSync();
                        success = true;
                    } catch (Exception e) {
                        Log.e("ChannelFavManager", "Erreur lors de la suppression de tous les favoris", e);
                    }
                }
                // Posted on every path, success or not, so the main thread always receives the
                // outcome.
                new Handler(Looper.getMainLooper()).post(new androidx.media3.exoplayer.audio.g_2(4, fav, success));
                return;
            case 1:
                FavoritesPanelManager favoritesPanelManager = this.manager;
                favoritesPanelManager.getClass();
                try {
                    // updateProgress runs only while the panel is shown, and any exception is
                    // logged so it never escapes run().
                    if (favoritesPanelManager.panelVisible) {
                        favoritesPanelManager.updateProgress();
                        return;
                    }
                    return;
                } catch (Exception e2) {
                    Log.e("ChannelFavManager", "Erreur dans la tâche de mise à jour EPG/Progression favoris", e2);
                    return;
                }
            case 2:
                FavoritesPanelManager fav2 = this.manager;
                VideoPlayerActivity_TV act = fav2.activity;
                if (act.isFinishing() || act.isDestroyed()) {
                    return;
                }
                Toast.makeText(act, act.getString(R.string.toast_erreur_lors_de_la), Toast.LENGTH_SHORT).show();
                return;
            case 3:
                FavoritesPanelManager fav3 = this.manager;
                fav3.getClass();
                // The timing covers both the load and the conversion to entries, and the logged
                // count is the size of the converted list.
                long startTime = System.currentTimeMillis();
                List allFavs = fav3.loadFavorites();
                ArrayList favs = FavoritesPanelManager.toFavoriteEntries(allFavs);
                long duration = System.currentTimeMillis() - startTime;
                Log.d("ChannelFavManager", "[PERF-PRELOAD] Chargement initial favoris (base): " + duration + "ms, nb favoris: " + favs.size());
                new Handler(Looper.getMainLooper()).post(new ListRefreshTask(fav3, favs, 3));
                return;
            case 4:
                FavoritesPanelManager fav4 = this.manager;
                VideoPlayerActivity_TV act2 = fav4.activity;
                if (act2.isFinishing() || act2.isDestroyed()) {
                    return;
                }
                fav4.adapter.notifyDataSetChanged();
                return;
            case 5:
                FavoritesPanelManager fav5 = this.manager;
                // Gathers the tvg ids of the favorite rows now on screen and loads them off the
                // main thread. Nothing happens if there is no layout manager, no visible row, or
                // no row with a tvg id.
                LinearLayoutManager lm = (LinearLayoutManager) fav5.recyclerView.getLayoutManager();
                if (lm != null) {
                    int firstVisible = lm.findFirstVisibleItemPosition();
                    int lastVisible = lm.findLastVisibleItemPosition();
                    if (firstVisible != -1 && lastVisible != -1) {
                        List<String> tvgIdsToLoad = new ArrayList<>();
                        List<Integer> positionsToLoad = new ArrayList<>();
                        List<EpgProgressState> displayedEpgList = FavoritesPanelManager.extractChannels(fav5.adapter.getCurrentList());
                        for (int i = firstVisible; i <= lastVisible; i++) {
                            // Only rows of view type 1 are channels. When row 0 has view type 0 it
                            // counts as a header and indexes shift by one. For example, with rows
                            // 0 to 4 visible and a header, row 3 maps to displayedEpgList index 2.
                            if (fav5.adapter.getItemViewType(i) == 1) {
                                int headerOffset = fav5.adapter.getItemViewType(0) == 0 ? 1 : 0;
                                int epgListIndex = i - headerOffset;
                                // Skips rows whose shifted index falls outside the extracted
                                // channel list.
                                if (epgListIndex >= 0 && epgListIndex < displayedEpgList.size()) {
                                    EpgProgressState state = (EpgProgressState) displayedEpgList.get(epgListIndex);
                                    if (state != null) {
                                        String tvgId = state.channel.tvgId;
                                        if (tvgId != null) {
                                            tvgIdsToLoad.add(tvgId);
                                            // tvgIdsToLoad and positionsToLoad stay parallel:
                                            // entry k of one belongs with entry k of the other.
                                            positionsToLoad.add(Integer.valueOf(i));
                                        }
                                    }
                                }
                            }
                        }
                        if (!tvgIdsToLoad.isEmpty()) {
                            androidx.emoji2.text.l_2 task = new androidx.emoji2.text.l_2(fav5, tvgIdsToLoad, positionsToLoad, 17);
                            // The lookup runs on the manager's executor, not on the main thread.
                            fav5.executor.execute(task);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            default:
                FavoritesPanelManager fav6 = this.manager;
                fav6.getClass();
                long startTime2 = System.currentTimeMillis();
                List allFavs2 = fav6.loadFavorites();
                ArrayList favs2 = FavoritesPanelManager.toFavoriteEntries(allFavs2);
                long duration2 = System.currentTimeMillis() - startTime2;
                Log.d("ChannelFavManager", "[PERF] Refresh background favoris: " + duration2 + "ms");
                new Handler(Looper.getMainLooper()).post(new ListRefreshTask(fav6, favs2, 0));
                return;
        }
    }
}
