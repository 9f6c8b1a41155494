/*
 * Fetches favourite channels from the database's favourite DAO using the two stored longs. It then
 * finds where the requested channel sits in that list and posts one of three results to the
 * activity through runOnUiThread: the list with an index, an empty-list notice, or a failure
 * notice. The only constructor sets kind to 1, so run always takes its default branch.
 */
package androidx.media3.exoplayer.audio;

import android.util.Log;

import androidx.activity.o_2;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import app.epg.VideoPlayerRunnable3;

import java.util.ArrayList;

/**
 * Loads the favorites list for a player activity off the UI thread and hands the result back to
 * it (kind 1; the media3 audio-event kind 0 is created nowhere in the app).
 */
public final class FavoritesLoadRunnable implements Runnable {
    // 1: loads the favorites cache
    public final int kind;
    public final Object target;
    public final int intValue;
    public final long firstLong;
    public final long secondLong;

    /**
     * firstLong and secondLong go unchanged to listFavoriteChannels as its two arguments; intValue
     * is the channel id to locate, where -1 skips the search.
     */
    public FavoritesLoadRunnable(VideoPlayerActivity_TV videoPlayerActivity_TV, long firstLong, long secondLong, int intValue) {
        this.kind = 1;
        this.target = videoPlayerActivity_TV;
        this.firstLong = firstLong;
        this.secondLong = secondLong;
        this.intValue = intValue;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            default:
                long firstValue = this.firstLong;
                long secondValue = this.secondLong;
                int[] lookupTable = VideoPlayerActivity_TV.lookupTable;
                VideoPlayerActivity_TV videoPlayerActivity_TV = (VideoPlayerActivity_TV) target;
                // The activity is dereferenced outside the try, so a null target throws here
                // instead of reaching the catch below.
                videoPlayerActivity_TV.getClass();
                try {
                    ArrayList favorites = AppDatabase.getInstance(videoPlayerActivity_TV).chaineFavoriteDao().listFavoriteChannels(firstValue, secondValue);
                    // An empty result posts code 17 and returns before any search; the catch path
                    // posts 18, so the activity can tell an empty list from a load failure.
                    if (favorites.isEmpty()) {
                        videoPlayerActivity_TV.runOnUiThread(new VideoPlayerRunnable3(videoPlayerActivity_TV, 17));
                        return;
                    }
                    int channelId = this.intValue;
                    int index = -1;
                    // Linear scan that stops at the first matching channelId, so duplicates
                    // resolve to the earliest: ids [5, 9, 9] with channelId 9 give index 1.
                    if (channelId != -1) {
                        int position = 0;
                        while (true) {
                            if (position >= favorites.size()) {
                                break;
                            }
                            if (((ChaineTVEntity) favorites.get(position)).channelId == channelId) {
                                Log.d("VideoPlayerActivity_TV", "initializeFavoritesCache (BG): current channel found at index " + position + " in favorites: " + VideoPlayerActivity_TV.describeChannel((ChaineTVEntity) favorites.get(position)));
                                index = position;
                                break;
                            }
                            position++;
                        }
                    }
                    // Reached when channelId is -1 or absent, e.g. 42 with ids [5, 9]; index 0 is
                    // valid because the list was checked non-empty above.
                    if (index == -1) {
                        Log.w("VideoPlayerActivity_TV", "initializeFavoritesCache (BG): channel " + channelId + " not found in favorites, fallback to index 0");
                        index = 0;
                    }
                    // Shallow copy handed to the UI-thread task; the entity objects themselves are
                    // shared with the DAO result.
                    ArrayList favoritesCopy = new ArrayList(favorites);
                    videoPlayerActivity_TV.runOnUiThread(new o_2(videoPlayerActivity_TV, favoritesCopy, index, 25));
                    return;
                } catch (Exception e) {
                    Log.e("VideoPlayerActivity_TV", "initializeFavoritesCache (BG): failed to load favorites", e);
                    videoPlayerActivity_TV.runOnUiThread(new VideoPlayerRunnable3(videoPlayerActivity_TV, 18));
                    return;
                }
        }
    }
}
