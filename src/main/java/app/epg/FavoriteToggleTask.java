/*
 * Runs a favourite lookup for one item and hands the boolean answer to a Consumer on the main
 * thread. Kind 0 queries the channel favourites DAO, kind 1 the movie favourites DAO, and any
 * other kind the series favourites DAO. Each query takes the type, channel id and playlist id. The
 * answer is wrapped in a BooleanConsumerTask whose kind (3, 4 or 5) matches the DAO used.
 */
package app.epg;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.dao.ChaineFavoriteDao;
import com.albevo.wave_iptv.dao.MovieFavoriteDao;
import com.albevo.wave_iptv.dao.SerieFavoriteDao;

import java.util.function.Consumer;

public final class FavoriteToggleTask implements Runnable
{
    public final int kind;
    public final FavoritesManager host;
    public final long channelId;
    public final long playlistId;
    public final int type;
    public final Consumer callback;
    public FavoriteToggleTask(FavoritesManager host, long channelId, long playlistId, int type, Consumer callback, int kind)
    {
        this.kind = kind;
        this.host = host;
        this.channelId = channelId;
        this.playlistId = playlistId;
        this.type = type;
        this.callback = callback;
    }

    @Override
    public final void run()
    {
        switch (kind)
        {
            case 0:
                ChaineFavoriteDao chaineDao = AppDatabase.getInstance(host.appContext).chaineFavoriteDao();
                boolean isFavoriteChaine = chaineDao.isFavorite(type, channelId, playlistId);
                // The DAO query runs on whichever thread runs this task. Only the callback is
                // passed to the main thread.
                FavoritesManager.runOnMainThread(new BooleanConsumerTask(callback, isFavoriteChaine, 3));
                return;
            case 1:
                MovieFavoriteDao movieDao = AppDatabase.getInstance(host.appContext).movieFavoriteDao();
                boolean isFavoriteMovie = movieDao.isFavorite(type, channelId, playlistId);
                FavoritesManager.runOnMainThread(new BooleanConsumerTask(callback, isFavoriteMovie, 4));
                return;
            default:
                break;
        }
        SerieFavoriteDao seriesDao = AppDatabase.getInstance(host.appContext).serieFavoriteDao();
        boolean isFavoriteSerie = seriesDao.isFavorite(type, channelId, playlistId);
        FavoritesManager.runOnMainThread(new BooleanConsumerTask(callback, isFavoriteSerie, 5));
    }
}
