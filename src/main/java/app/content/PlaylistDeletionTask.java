/*
 * Deletes one playlist of a user together with its dependent rows, timing three phases. The first
 * clears content hashes, reminders and staged EPG rows; the second EPG, episodes, films, series
 * and channels; the third the playlist itself. DAOs are reached through GroupDaoImpl fields cast
 * to their real types, so the cast, not the field name, shows which table each call touches.
 * Elapsed milliseconds and any newly chosen playlist id are written into slot 0 of the caller's
 * arrays, which act as out-parameters. Dependent rows are removed before the playlist row.
 */
package app.content;

import android.os.SystemClock;
import android.util.Log;

import com.albevo.wave_iptv.ChaineTVDao;
import com.albevo.wave_iptv.EPGDao;
import com.albevo.wave_iptv.EpisodeDao;
import com.albevo.wave_iptv.FilmDao;
import com.albevo.wave_iptv.SerieDao;
import com.albevo.wave_iptv.dao.ContentHashDao;
import com.albevo.wave_iptv.dao.PlaylistDao;
import com.albevo.wave_iptv.dao.ReminderDao;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import java.util.ArrayList;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class PlaylistDeletionTask implements Runnable {
        public final long userId;
        public final long playlistId;
        /**
         * Each array is an out-parameter; only index 0 is written, so each array must have at
         * least one element.
         */
        public final long[] contentDeleteMs;
        public final long[] mediaDeleteMs;
        public final long[] timingsMs;
        public final GroupDaoImpl helper;
        public final long activePlaylistId;
        public final long[] nextPlaylistIds;

        public PlaylistDeletionTask(GroupDaoImpl helper, long userId, long playlistId, long[] contentDeleteMs, long[] mediaDeleteMs, long activePlaylistId, long[] nextPlaylistIds, long[] timingsMs) {
            this.helper = helper;
            this.userId = userId;
            this.playlistId = playlistId;
            this.contentDeleteMs = contentDeleteMs;
            this.mediaDeleteMs = mediaDeleteMs;
            this.activePlaylistId = activePlaylistId;
            this.nextPlaylistIds = nextPlaylistIds;
            this.timingsMs = timingsMs;
        }

        @Override
        public final void run() {
            GroupDaoImpl helper = this.helper;
            long userId = this.userId;
            long playlistId = this.playlistId;
            long[] contentDelta = this.contentDeleteMs;
            long[] mediaDelta = this.mediaDeleteMs;
            long activePlaylistId = this.activePlaylistId;
            long[] nextPlaylistId = this.nextPlaylistIds;
            long[] playlistDelta = this.timingsMs;
            // A writable database is needed only for the raw epg_staging statement below.
            SupportSQLiteDatabase db = helper.database.getOpenHelper().getWritableDatabase();
            long contentStart = SystemClock.elapsedRealtime();
            ((ContentHashDao) helper.deleteByTypeStatement).deleteByKey(userId, playlistId, "film");
            ((ContentHashDao) helper.deleteByTypeStatement).deleteByKey(userId, playlistId, "serie");
            ((ContentHashDao) helper.deleteByTypeStatement).deleteByKey(userId, playlistId, "channel");
            ((ReminderDao) helper.hideStatement).markNotified(userId, playlistId);
            // A failure here is only logged, so the deletion goes on. finally closes the
            // statement, which is still null if compileStatement itself threw.
            SupportSQLiteStatement epgStagingDeleteStatement = null;
            try {
                epgStagingDeleteStatement = db.compileStatement("DELETE FROM \"epg_staging\" WHERE \"playlistId\" = ?");
                // SQLite bind indexes start at 1, matching the single placeholder.
                epgStagingDeleteStatement.bindLong(1, playlistId);
                epgStagingDeleteStatement.execute();
            } catch (Exception e) {
                Log.w("PlaylistDeletion", "Unable to delete rows from epg_staging for playlistId=" + playlistId, e);
            } finally {
                GroupDaoImpl.closeQuietly(epgStagingDeleteStatement);
            }
            // elapsedRealtime is monotonic, so wall-clock changes during deletion do not skew the
            // timings.
            contentDelta[0] = SystemClock.elapsedRealtime() - contentStart;
            long mediaStart = SystemClock.elapsedRealtime();
            ((EPGDao) helper.groupUpdateAdapter).deleteByPlaylistId(playlistId);
            ((EpisodeDao) helper.groupReplaceAdapter).deleteForPlaylist(userId, playlistId);
            ((FilmDao) helper.updateOrderStatement).clearFavorites(userId, playlistId);
            ((SerieDao) helper.updateNameStatement).clearSeriesCategory(userId, playlistId);
            ((ChaineTVDao) helper.deleteStatement).deleteByPair(userId, playlistId);
            mediaDelta[0] = SystemClock.elapsedRealtime() - mediaStart;
            long playlistStart = SystemClock.elapsedRealtime();
            PlaylistDao dao = (PlaylistDao) helper.groupInsertAdapter;
            dao.deletePlaylist(playlistId);
            // Only deleting the active playlist triggers reselection. The list is read after the
            // delete, so the removed playlist cannot be chosen. If no playlists remain, the user
            // is not updated and nextPlaylistIds[0] keeps its old value.
            if (activePlaylistId == playlistId) {
                ArrayList<PlaylistEntity> remaining = dao.listByUser(userId);
                if (!remaining.isEmpty()) {
                    PlaylistEntity nextPlaylist = remaining.get(0);
                    dao.updateUser(userId, nextPlaylist.getPlaylistId());
                    nextPlaylistId[0] = nextPlaylist.getPlaylistId();
                }
            }
            // The playlist phase includes the reselection queries.
            playlistDelta[0] = SystemClock.elapsedRealtime() - playlistStart;
        }
    }
