package common;

import android.content.Context;

import com.albevo.wave_iptv.AppDatabase;

import app.content.EpgChannelMatcher;
import app.remotesync.PlaylistSyncMerger;
import app.util.AppPreferences;

/**
 * The local side of the cloud playlist sync (the remote repository c0_2 keeps one, built with kind
 * 3). Kind 3 is the data source: database holds the settings whose playlistDaos is the DAO set
 * below and whose episodeDao is the episode DAO (BuildPayloadTask reads them), favoriteStatement
 * the application context and insertAdapter the merger that applies a pulled batch
 * (PlaylistSyncTask). Any other kind is the DAO set a push snapshot reads: database the playlist
 * DAO, syncMappingDao the remote-uuid mappings, favoriteStatement the EPG sources store,
 * resetStatement episode progress, watchedStatement watch history, durationStatement channel
 * favorites, progressStatement series favorites and updateAdapter movie favorites.
 */
public final class LocalDataSource {

    public final Object database;
    public final Object syncMappingDao;
    public final Object favoriteStatement;
    public final Object resetStatement;
    public final Object watchedStatement;
    public final Object durationStatement;
    public final Object progressStatement;
    public final Object updateAdapter;
    public final Object insertAdapter;

    public LocalDataSource(Context context, int kind) {
        Context appContext = context.getApplicationContext();
        AppDatabase db = AppDatabase.getDatabase(appContext);
        if (kind == 3) {
            AppPreferences settings = new AppPreferences(appContext);
            settings.playlistDaos = new LocalDataSource(appContext, 0);
            settings.episodeDao = db.episodeDao();
            database = settings;
            favoriteStatement = appContext;
            insertAdapter = new PlaylistSyncMerger(db);
            syncMappingDao = null;
            resetStatement = null;
            watchedStatement = null;
            durationStatement = null;
            progressStatement = null;
            updateAdapter = null;
        } else {
            database = db.playlistDao();
            syncMappingDao = db.playlistSyncMappingDao();
            favoriteStatement = new EpgChannelMatcher(db);
            resetStatement = db.episodeProgressDao();
            watchedStatement = db.watchHistoryDao();
            durationStatement = db.chaineFavoriteDao();
            progressStatement = db.serieFavoriteDao();
            updateAdapter = db.movieFavoriteDao();
            insertAdapter = null;
        }
    }
}
