/*
 * Runs deferred work in one of two modes chosen at construction. The default mode restores the
 * selection in a player's mini EPG list, but only if the request token it captured still matches
 * the player's current one. Mode 0 loads favorites on the thread that runs it, then posts the
 * converted list and its two tokens to the main thread.
 */
package app.epg;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import java.util.ArrayList;

// Lambdas extracted from VideoPlayerActivity_TV and FavoritesPanelManager (mode 1, FilmsListAdapter's, is created by nothing)
public final class DelayedTask implements Runnable {
    public final int mode;
    public final Object target;
    public final long stamp;
    public final int index;

    /**
     * Fixes mode 2, which falls to the default branch. stamp is the list request token captured
     * when the task was made.
     */
    public DelayedTask(VideoPlayerActivity_TV target, long stamp, int index) {
        mode = 2;
        this.target = target;
        this.stamp = stamp;
        this.index = index;
    }

    public DelayedTask(Object target, int index, int mode, long stamp) {
        this.mode = mode;
        this.target = target;
        this.index = index;
        this.stamp = stamp;
    }

    @Override
    public final void run() {
        switch (mode) {
            default: {
                VideoPlayerActivity_TV player = (VideoPlayerActivity_TV) target;
                if (player.miniEpgAdapter == null) return;
                // A newer request changes listRequestToken, so a stale task returns here without
                // touching the list.
                long currentToken = player.listRequestToken.get();
                long expected = stamp;
                if (expected != currentToken) return;
                int size = player.miniEpgAdapter.getItemCount();
                // An empty list has no row to select, so the list state is reset to 0 and loading
                // stops.
                if (size <= 0) {
                    player.setListState(0, null);
                    player.setLoading(false);
                } else {
                    // index is clamped into 0..size-1: with 10 rows, 14 becomes 9 and -2 becomes
                    // 0.
                    int clamped = index;
                    int maxIdx = size - 1;
                    // Safe clamping
                    int result = Math.max(0, Math.min(clamped, maxIdx));
                    player.miniEpgAdapter.setSelectedPosition(result);
                    player.scrollListTo(result);
                    player.setListState(3, null);
                    player.setLoading(false);
                }
                return;
            }
            case 0: {
                FavoritesPanelManager f = (FavoritesPanelManager) target;
                int mFavToken = index;
                long mExpectedToken = stamp;
                // The wall-clock timing feeds only the log message.
                long loadStartTime = System.currentTimeMillis();
                java.util.List allFavorites = f.loadFavorites();
                ArrayList result = FavoritesPanelManager.toFavoriteEntries(allFavorites);
                long loadTime = System.currentTimeMillis() - loadStartTime;
                Log.d("ChannelFavManager", "[PERF] Chargement initial favoris (base): " + loadTime + "ms, nb favoris: " + result.size());
                Handler mainHandler = new Handler(Looper.getMainLooper());
                // The result, the favorites token (index) and the expected token (stamp) are
                // handed to DeferredUiTask2 on the main looper, where view work belongs.
                mainHandler.post(new DeferredUiTask2(f, result, mFavToken, mExpectedToken));
                return;
            }
        }
    }
}
