package com.albevo.wave_iptv;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.SharedSQLiteStatement;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.work.k0_2;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SerieDao_Impl implements SerieDao {
    private final RoomDatabase __db;

    private final EntityDeletionOrUpdateAdapter<SerieEntity> __updateAdapterOfSerieEntity;

    private final SharedSQLiteStatement __preparedStmtOfUpdateSeriesWatchedStatus;

    private final SharedSQLiteStatement __preparedStmtOfUpdateEpisodeDuration;

    private final SharedSQLiteStatement __preparedStmtOfUpdateEpisodeProgress;

    private final SharedSQLiteStatement __preparedStmtOfUpdateGroupOrder;

    private final SharedSQLiteStatement __preparedStmtOfUpdateSerieWatchedStatus;

    // Searches one user's playlist by matching the same pattern against name, actors and
    // description, newest first. The query is bound as given, so any LIKE wildcards must already
    // be in it; "%lost%" matches anywhere, while "lost" alone matches only the whole value.
    // Parameters arrive as (offset, limit), but the SQL reads LIMIT before OFFSET.
    @Override
    public List<SerieEntity> searchSeriesOptimized(final long userId, final long playlistId,
            final String query, final int offset, final int limit) {
        // Seven placeholders in order: userId, playlistId, the pattern three times, then limit and
        // offset. Adding or reordering a condition means shifting every later index and the count
        // passed with the SQL.
        final String _sql = "SELECT * FROM series WHERE userId = ? AND playlistId = ? AND (nom LIKE ? OR acteurs LIKE ? OR description LIKE ?) ORDER BY dateAjout DESC LIMIT ? OFFSET ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.a(7, _sql);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, userId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, playlistId);
        _argIndex = 3;
        // The single query string fills all three LIKE slots, so one pattern must suit nom,
        // acteurs and description alike.
        _statement.bindString(_argIndex, query);
        _argIndex = 4;
        _statement.bindString(_argIndex, query);
        _argIndex = 5;
        _statement.bindString(_argIndex, query);
        // Limit goes to slot 6 and offset to slot 7 to match "LIMIT ? OFFSET ?", not the parameter
        // order. Page 3 with 20 rows per page is limit 20, offset 40.
        _argIndex = 6;
        _statement.bindLong(_argIndex, limit);
        _argIndex = 7;
        _statement.bindLong(_argIndex, offset);
        // The read is blocking, so it is checked here, before the cursor is opened.
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            final int _cursorIndexOfId = k0_2.G("id", _cursor);
            final int _cursorIndexOfNom = k0_2.G("nom", _cursor);
            final int _cursorIndexOfUrlStream = k0_2.G("urlStream", _cursor);
            final int _cursorIndexOfUserId = k0_2.G("userId", _cursor);
            final int _cursorIndexOfPlaylistId = k0_2.G("playlistId", _cursor);
            final int _cursorIndexOfGroupId = k0_2.G("groupId", _cursor);
            final int _cursorIndexOfLogoUrl = k0_2.G("logoUrl", _cursor);
            final int _cursorIndexOfGroupe = k0_2.G("groupe", _cursor);
            final int _cursorIndexOfDescription = k0_2.G("description", _cursor);
            final int _cursorIndexOfNote = k0_2.G("note", _cursor);
            final int _cursorIndexOfIdGroupe = k0_2.G("idGroupe", _cursor);
            final int _cursorIndexOfEpisodeProgress = k0_2.G("episodeProgress", _cursor);
            final int _cursorIndexOfEpisodeDuration = k0_2.G("episodeDuration", _cursor);
            final int _cursorIndexOfTvgId = k0_2.G("tvgId", _cursor);
            final int _cursorIndexOfQualite = k0_2.G("qualite", _cursor);
            final int _cursorIndexOfIsWatched = k0_2.G("isWatched", _cursor);
            final int _cursorIndexOfBackdropUrl = k0_2.G("backdropUrl", _cursor);
            final int _cursorIndexOfTrailerUrl = k0_2.G("trailerUrl", _cursor);
            final int _cursorIndexOfDateAjout = k0_2.G("dateAjout", _cursor);
            final int _cursorIndexOfExtension = k0_2.G("extension", _cursor);
            final int _cursorIndexOfCategoryId = k0_2.G("category_id", _cursor);
            final int _cursorIndexOfGroupOrder = k0_2.G("group_order", _cursor);
            final int _cursorIndexOfNomSerie = k0_2.G("nomSerie", _cursor);
            final int _cursorIndexOfSaisonN = k0_2.G("saisonN", _cursor);
            final int _cursorIndexOfEpisodeN = k0_2.G("episodeN", _cursor);
            final int _cursorIndexOfTitreEpisode = k0_2.G("titreEpisode", _cursor);
            final int _cursorIndexOfGenres = k0_2.G("genres", _cursor);
            final int _cursorIndexOfDateSortie = k0_2.G("dateSortie", _cursor);
            final int _cursorIndexOfDureeEpisode = k0_2.G("dureeEpisode", _cursor);
            final int _cursorIndexOfActeurs = k0_2.G("acteurs", _cursor);
            final int _cursorIndexOfRealisateur = k0_2.G("realisateur", _cursor);
            // Sized by the row count, which is at most the bound limit.
            final List<SerieEntity> _result = new ArrayList<SerieEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final SerieEntity _item;
                _item = new SerieEntity();
                // id, userId, playlistId and the int and long columns are read without a null
                // check, so a SQL NULL there comes back as 0.
                _item.id = _cursor.getInt(_cursorIndexOfId);
                if (_cursor.isNull(_cursorIndexOfNom)) {
                    _item.nom = null;
                } else {
                    _item.nom = _cursor.getString(_cursorIndexOfNom);
                }
                if (_cursor.isNull(_cursorIndexOfUrlStream)) {
                    _item.urlStream = null;
                } else {
                    _item.urlStream = _cursor.getString(_cursorIndexOfUrlStream);
                }
                _item.userId = _cursor.getLong(_cursorIndexOfUserId);
                _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
                // groupId stays nullable, so a missing group is kept as null and not turned into
                // 0.
                if (_cursor.isNull(_cursorIndexOfGroupId)) {
                    _item.groupId = null;
                } else {
                    _item.groupId = _cursor.getLong(_cursorIndexOfGroupId);
                }
                if (_cursor.isNull(_cursorIndexOfLogoUrl)) {
                    _item.logoUrl = null;
                } else {
                    _item.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
                }
                if (_cursor.isNull(_cursorIndexOfGroupe)) {
                    _item.groupe = null;
                } else {
                    _item.groupe = _cursor.getString(_cursorIndexOfGroupe);
                }
                final String _tmpDescription;
                if (_cursor.isNull(_cursorIndexOfDescription)) {
                    _tmpDescription = null;
                } else {
                    _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                }
                _item.setDescription(_tmpDescription);
                final String _tmpNote;
                if (_cursor.isNull(_cursorIndexOfNote)) {
                    _tmpNote = null;
                } else {
                    _tmpNote = _cursor.getString(_cursorIndexOfNote);
                }
                _item.setNote(_tmpNote);
                _item.setIdGroupe(_cursor.getInt(_cursorIndexOfIdGroupe));
                _item.setEpisodeProgress(_cursor.getLong(_cursorIndexOfEpisodeProgress));
                _item.setEpisodeDuration(_cursor.getLong(_cursorIndexOfEpisodeDuration));
                final String _tmpTvgId;
                if (_cursor.isNull(_cursorIndexOfTvgId)) {
                    _tmpTvgId = null;
                } else {
                    _tmpTvgId = _cursor.getString(_cursorIndexOfTvgId);
                }
                _item.setTvgId(_tmpTvgId);
                final String _tmpQualite;
                if (_cursor.isNull(_cursorIndexOfQualite)) {
                    _tmpQualite = null;
                } else {
                    _tmpQualite = _cursor.getString(_cursorIndexOfQualite);
                }
                _item.setQualite(_tmpQualite);
                final boolean _tmpIsWatched;
                final int _tmp;
                // isWatched is stored as an integer; any nonzero value reads as true, and 0 or
                // NULL reads as false.
                _tmp = _cursor.getInt(_cursorIndexOfIsWatched);
                _tmpIsWatched = _tmp != 0;
                _item.setWatched(_tmpIsWatched);
                final String _tmpBackdropUrl;
                if (_cursor.isNull(_cursorIndexOfBackdropUrl)) {
                    _tmpBackdropUrl = null;
                } else {
                    _tmpBackdropUrl = _cursor.getString(_cursorIndexOfBackdropUrl);
                }
                _item.setBackdropUrl(_tmpBackdropUrl);
                final String _tmpTrailerUrl;
                if (_cursor.isNull(_cursorIndexOfTrailerUrl)) {
                    _tmpTrailerUrl = null;
                } else {
                    _tmpTrailerUrl = _cursor.getString(_cursorIndexOfTrailerUrl);
                }
                _item.setTrailerUrl(_tmpTrailerUrl);
                // dateAjout is read as an int here, and it is also the column this search sorts
                // by.
                _item.setDateAjout(_cursor.getInt(_cursorIndexOfDateAjout));
                final String _tmpExtension;
                if (_cursor.isNull(_cursorIndexOfExtension)) {
                    _tmpExtension = null;
                } else {
                    _tmpExtension = _cursor.getString(_cursorIndexOfExtension);
                }
                _item.setExtension(_tmpExtension);
                final String _tmpCategoryId;
                if (_cursor.isNull(_cursorIndexOfCategoryId)) {
                    _tmpCategoryId = null;
                } else {
                    _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId);
                }
                _item.setCategoryId(_tmpCategoryId);
                _item.setGroupOrder(_cursor.getInt(_cursorIndexOfGroupOrder));
                if (_cursor.isNull(_cursorIndexOfNomSerie)) {
                    _item.nomSerie = null;
                } else {
                    _item.nomSerie = _cursor.getString(_cursorIndexOfNomSerie);
                }
                _item.saisonN = _cursor.getInt(_cursorIndexOfSaisonN);
                _item.episodeN = _cursor.getInt(_cursorIndexOfEpisodeN);
                final String _tmpTitreEpisode;
                if (_cursor.isNull(_cursorIndexOfTitreEpisode)) {
                    _tmpTitreEpisode = null;
                } else {
                    _tmpTitreEpisode = _cursor.getString(_cursorIndexOfTitreEpisode);
                }
                _item.setTitreEpisode(_tmpTitreEpisode);
                final String _tmpGenres;
                if (_cursor.isNull(_cursorIndexOfGenres)) {
                    _tmpGenres = null;
                } else {
                    _tmpGenres = _cursor.getString(_cursorIndexOfGenres);
                }
                _item.setGenres(_tmpGenres);
                // These four columns are read without the isNull check the other text columns get.
                _item.setDateSortie(_cursor.getString(_cursorIndexOfDateSortie));
                _item.setDureeEpisode(_cursor.getInt(_cursorIndexOfDureeEpisode));
                _item.setActeurs(_cursor.getString(_cursorIndexOfActeurs));
                _item.setRealisateur(_cursor.getString(_cursorIndexOfRealisateur));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Name-only search in alphabetical order. Unlike searchSeriesOptimized, this method takes
    // (limit, offset) in the same order the SQL binds them, so calls to the two are not
    // interchangeable.
    @Override
    public List<SerieEntity> searchSeriesPaginated(final long userId, final long playlistId,
            final String query, final int limit, final int offset) {
        // Five placeholders: userId, playlistId, the name pattern, limit, offset.
        final String _sql = "SELECT * FROM series WHERE userId = ? AND playlistId = ? AND nom LIKE ? ORDER BY nom LIMIT ? OFFSET ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.a(5, _sql);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, userId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, playlistId);
        _argIndex = 3;
        // The pattern is bound as given, so the caller supplies any % or _ wildcards.
        _statement.bindString(_argIndex, query);
        _argIndex = 4;
        _statement.bindLong(_argIndex, limit);
        _argIndex = 5;
        _statement.bindLong(_argIndex, offset);
        // Row mapping below is the same as in searchSeriesOptimized; a change to the series
        // columns has to be made in both.
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            final int _cursorIndexOfId = k0_2.G("id", _cursor);
            final int _cursorIndexOfNom = k0_2.G("nom", _cursor);
            final int _cursorIndexOfUrlStream = k0_2.G("urlStream", _cursor);
            final int _cursorIndexOfUserId = k0_2.G("userId", _cursor);
            final int _cursorIndexOfPlaylistId = k0_2.G("playlistId", _cursor);
            final int _cursorIndexOfGroupId = k0_2.G("groupId", _cursor);
            final int _cursorIndexOfLogoUrl = k0_2.G("logoUrl", _cursor);
            final int _cursorIndexOfGroupe = k0_2.G("groupe", _cursor);
            final int _cursorIndexOfDescription = k0_2.G("description", _cursor);
            final int _cursorIndexOfNote = k0_2.G("note", _cursor);
            final int _cursorIndexOfIdGroupe = k0_2.G("idGroupe", _cursor);
            final int _cursorIndexOfEpisodeProgress = k0_2.G("episodeProgress", _cursor);
            final int _cursorIndexOfEpisodeDuration = k0_2.G("episodeDuration", _cursor);
            final int _cursorIndexOfTvgId = k0_2.G("tvgId", _cursor);
            final int _cursorIndexOfQualite = k0_2.G("qualite", _cursor);
            final int _cursorIndexOfIsWatched = k0_2.G("isWatched", _cursor);
            final int _cursorIndexOfBackdropUrl = k0_2.G("backdropUrl", _cursor);
            final int _cursorIndexOfTrailerUrl = k0_2.G("trailerUrl", _cursor);
            final int _cursorIndexOfDateAjout = k0_2.G("dateAjout", _cursor);
            final int _cursorIndexOfExtension = k0_2.G("extension", _cursor);
            final int _cursorIndexOfCategoryId = k0_2.G("category_id", _cursor);
            final int _cursorIndexOfGroupOrder = k0_2.G("group_order", _cursor);
            final int _cursorIndexOfNomSerie = k0_2.G("nomSerie", _cursor);
            final int _cursorIndexOfSaisonN = k0_2.G("saisonN", _cursor);
            final int _cursorIndexOfEpisodeN = k0_2.G("episodeN", _cursor);
            final int _cursorIndexOfTitreEpisode = k0_2.G("titreEpisode", _cursor);
            final int _cursorIndexOfGenres = k0_2.G("genres", _cursor);
            final int _cursorIndexOfDateSortie = k0_2.G("dateSortie", _cursor);
            final int _cursorIndexOfDureeEpisode = k0_2.G("dureeEpisode", _cursor);
            final int _cursorIndexOfActeurs = k0_2.G("acteurs", _cursor);
            final int _cursorIndexOfRealisateur = k0_2.G("realisateur", _cursor);
            final List<SerieEntity> _result = new ArrayList<SerieEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final SerieEntity _item;
                _item = new SerieEntity();
                _item.id = _cursor.getInt(_cursorIndexOfId);
                if (_cursor.isNull(_cursorIndexOfNom)) {
                    _item.nom = null;
                } else {
                    _item.nom = _cursor.getString(_cursorIndexOfNom);
                }
                if (_cursor.isNull(_cursorIndexOfUrlStream)) {
                    _item.urlStream = null;
                } else {
                    _item.urlStream = _cursor.getString(_cursorIndexOfUrlStream);
                }
                _item.userId = _cursor.getLong(_cursorIndexOfUserId);
                _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
                if (_cursor.isNull(_cursorIndexOfGroupId)) {
                    _item.groupId = null;
                } else {
                    _item.groupId = _cursor.getLong(_cursorIndexOfGroupId);
                }
                if (_cursor.isNull(_cursorIndexOfLogoUrl)) {
                    _item.logoUrl = null;
                } else {
                    _item.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
                }
                if (_cursor.isNull(_cursorIndexOfGroupe)) {
                    _item.groupe = null;
                } else {
                    _item.groupe = _cursor.getString(_cursorIndexOfGroupe);
                }
                final String _tmpDescription;
                if (_cursor.isNull(_cursorIndexOfDescription)) {
                    _tmpDescription = null;
                } else {
                    _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                }
                _item.setDescription(_tmpDescription);
                final String _tmpNote;
                if (_cursor.isNull(_cursorIndexOfNote)) {
                    _tmpNote = null;
                } else {
                    _tmpNote = _cursor.getString(_cursorIndexOfNote);
                }
                _item.setNote(_tmpNote);
                _item.setIdGroupe(_cursor.getInt(_cursorIndexOfIdGroupe));
                _item.setEpisodeProgress(_cursor.getLong(_cursorIndexOfEpisodeProgress));
                _item.setEpisodeDuration(_cursor.getLong(_cursorIndexOfEpisodeDuration));
                final String _tmpTvgId;
                if (_cursor.isNull(_cursorIndexOfTvgId)) {
                    _tmpTvgId = null;
                } else {
                    _tmpTvgId = _cursor.getString(_cursorIndexOfTvgId);
                }
                _item.setTvgId(_tmpTvgId);
                final String _tmpQualite;
                if (_cursor.isNull(_cursorIndexOfQualite)) {
                    _tmpQualite = null;
                } else {
                    _tmpQualite = _cursor.getString(_cursorIndexOfQualite);
                }
                _item.setQualite(_tmpQualite);
                final boolean _tmpIsWatched;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsWatched);
                _tmpIsWatched = _tmp != 0;
                _item.setWatched(_tmpIsWatched);
                final String _tmpBackdropUrl;
                if (_cursor.isNull(_cursorIndexOfBackdropUrl)) {
                    _tmpBackdropUrl = null;
                } else {
                    _tmpBackdropUrl = _cursor.getString(_cursorIndexOfBackdropUrl);
                }
                _item.setBackdropUrl(_tmpBackdropUrl);
                final String _tmpTrailerUrl;
                if (_cursor.isNull(_cursorIndexOfTrailerUrl)) {
                    _tmpTrailerUrl = null;
                } else {
                    _tmpTrailerUrl = _cursor.getString(_cursorIndexOfTrailerUrl);
                }
                _item.setTrailerUrl(_tmpTrailerUrl);
                _item.setDateAjout(_cursor.getInt(_cursorIndexOfDateAjout));
                final String _tmpExtension;
                if (_cursor.isNull(_cursorIndexOfExtension)) {
                    _tmpExtension = null;
                } else {
                    _tmpExtension = _cursor.getString(_cursorIndexOfExtension);
                }
                _item.setExtension(_tmpExtension);
                final String _tmpCategoryId;
                if (_cursor.isNull(_cursorIndexOfCategoryId)) {
                    _tmpCategoryId = null;
                } else {
                    _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId);
                }
                _item.setCategoryId(_tmpCategoryId);
                _item.setGroupOrder(_cursor.getInt(_cursorIndexOfGroupOrder));
                if (_cursor.isNull(_cursorIndexOfNomSerie)) {
                    _item.nomSerie = null;
                } else {
                    _item.nomSerie = _cursor.getString(_cursorIndexOfNomSerie);
                }
                _item.saisonN = _cursor.getInt(_cursorIndexOfSaisonN);
                _item.episodeN = _cursor.getInt(_cursorIndexOfEpisodeN);
                final String _tmpTitreEpisode;
                if (_cursor.isNull(_cursorIndexOfTitreEpisode)) {
                    _tmpTitreEpisode = null;
                } else {
                    _tmpTitreEpisode = _cursor.getString(_cursorIndexOfTitreEpisode);
                }
                _item.setTitreEpisode(_tmpTitreEpisode);
                final String _tmpGenres;
                if (_cursor.isNull(_cursorIndexOfGenres)) {
                    _tmpGenres = null;
                } else {
                    _tmpGenres = _cursor.getString(_cursorIndexOfGenres);
                }
                _item.setGenres(_tmpGenres);
                _item.setDateSortie(_cursor.getString(_cursorIndexOfDateSortie));
                _item.setDureeEpisode(_cursor.getInt(_cursorIndexOfDureeEpisode));
                _item.setActeurs(_cursor.getString(_cursorIndexOfActeurs));
                _item.setRealisateur(_cursor.getString(_cursorIndexOfRealisateur));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Writes the whole entity through the update adapter inside a transaction. If handle throws,
    // endTransaction runs without the success mark and the write is rolled back.
    @Override
    public void update(final SerieEntity serie) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __updateAdapterOfSerieEntity.handle(serie);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    // Sets the stored duration of one episode by id. Slot 1 is the new duration and slot 2 the id,
    // so the value comes before the key.
    @Override
    public void updateEpisodeDuration(final int episodeId, final long duration) {
        __db.assertNotSuspendingTransaction();
        // The shared statement is taken from a pool and must be handed back in the outer finally,
        // or later calls cannot reuse it.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateEpisodeDuration.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, duration);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, episodeId);
        // The transaction sits inside the acquire/release block so the statement is returned
        // whether the commit succeeds or fails.
        try {
            __db.beginTransaction();
            try {
                _stmt.m();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfUpdateEpisodeDuration.release(_stmt);
        }
    }

    // Same shape as updateEpisodeDuration, but it writes the progress value; slot 1 is progress
    // and slot 2 the episode id.
    @Override
    public void updateEpisodeProgress(final int episodeId, final long progress) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateEpisodeProgress.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, progress);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, episodeId);
        try {
            __db.beginTransaction();
            try {
                _stmt.m();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfUpdateEpisodeProgress.release(_stmt);
        }
    }

    // Sets the ordering value for a category. The order is bound first and the category id second,
    // and the id is bound as a string.
    @Override
    public void updateGroupOrder(final String categoryId, final int groupOrder) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateGroupOrder.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, groupOrder);
        _argIndex = 2;
        _stmt.bindString(_argIndex, categoryId);
        try {
            __db.beginTransaction();
            try {
                _stmt.m();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfUpdateGroupOrder.release(_stmt);
        }
    }

    // Runs the interface's default batch implementation inside one transaction.
    @Override
    public void updateGroupOrdersBatch(final List<Object[]> groupOrders) {
        __db.beginTransaction();
        try {
            // Calling through SerieDao.super runs the interface body while this class supplies the
            // transaction around it.
            SerieDao.super.updateGroupOrdersBatch(groupOrders);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    // Same body as update; both go through the same update adapter.
    @Override
    public void updateSerie(final SerieEntity serie) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __updateAdapterOfSerieEntity.handle(serie);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    // Marks watched state for one group within one user's playlist. The boolean is stored as 1 or
    // 0, and the four slots are watched, idGroupe, userId, playlistId.
    @Override
    public void updateSerieWatchedStatus(final int idGroupe, final boolean isWatched,
            final long userId, final long playlistId) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSerieWatchedStatus.acquire();
        int _argIndex = 1;
        // The column holds an integer, so true becomes 1 and false becomes 0, which is what the
        // reads above turn back into a boolean.
        final int _tmp = isWatched ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, idGroupe);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, userId);
        _argIndex = 4;
        _stmt.bindLong(_argIndex, playlistId);
        try {
            __db.beginTransaction();
            try {
                _stmt.m();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfUpdateSerieWatchedStatus.release(_stmt);
        }
    }

    // Runs the interface's default incremental update inside one transaction.
    @Override
    public int updateSeriesIncremental(final List<SerieEntity> series) {
        __db.beginTransaction();
        final int _result;
        try {
            _result = SerieDao.super.updateSeriesIncremental(series);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
        // Returned outside the try so the value is only seen once endTransaction has finished.
        return _result;
    }

    // Sets watched state by a string group id with no user or playlist condition, unlike
    // updateSerieWatchedStatus, which takes an int id and narrows to one user and playlist.
    @Override
    public void updateSeriesWatchedStatus(final String idGroupe, final boolean isWatched) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSeriesWatchedStatus.acquire();
        int _argIndex = 1;
        // Stored as an integer flag: true is 1, false is 0.
        final int _tmp = isWatched ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp);
        _argIndex = 2;
        _stmt.bindString(_argIndex, idGroupe);
        try {
            __db.beginTransaction();
            try {
                _stmt.m();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfUpdateSeriesWatchedStatus.release(_stmt);
        }
    }
}
