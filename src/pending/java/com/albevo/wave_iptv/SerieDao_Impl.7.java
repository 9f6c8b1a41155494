package com.albevo.wave_iptv;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.work.k0_2;

import dbutil.DbUtil;

import java.util.ArrayList;
import java.util.List;

public final class SerieDao_Impl implements SerieDao {
    private final RoomDatabase __db;

    @Override
    public List<String> getDistinctSeriesNamesByGroup(String categoryId) {
        // DISTINCT removes repeated names within the group. A null nomSerie can appear once as a
        // null entry in the result. No ORDER BY is given, so callers must not rely on the order of
        // the list.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.a(1, "SELECT DISTINCT nomSerie FROM series WHERE groupe = ?");
        // Parameter indexes start at 1, matching the single placeholder in the query text.
        _statement.bindString(1, categoryId);
        // This is a blocking read. It must not run inside a transaction that is suspended at this
        // point.
        this.__db.assertNotSuspendingTransaction();
        // The cursor must be closed in the finally block below on every path, including when
        // reading a row throws.
        final Cursor _cursor = DbUtil.query(this.__db, _statement, false);
        try {
            // getCount is only a capacity hint. An empty match returns an empty list, never null.
            final List<String> _result = new ArrayList<String>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final String _item;
                // Column 0 is the only column the query selects.
                _item = _cursor.getString(0);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed before the statement is released. The statement is not used
            // again after release.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int getEpisodeCountBySeriesName(final String seriesName) {
        // COUNT(*) always yields exactly one row, 0 when nothing matches.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.a(1, "SELECT COUNT(*) FROM series WHERE nomSerie = ?");
        _statement.bindString(1, seriesName);
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DbUtil.query(this.__db, _statement, false);
        try {
            final int _result;
            // The else branch is a guard only, because an aggregate query always returns a row.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<SerieEntity> getEpisodesBySeriesId(final int serieId) {
        // The id filter is an equality test, so the ordering by saisonN and then episodeN only
        // matters when more than one row shares that id. Ties on both columns come back in no
        // guaranteed order.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.a(1, "SELECT * FROM series WHERE id = ? ORDER BY saisonN ASC, episodeN ASC");
        _statement.bindLong(1, serieId);
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DbUtil.query(this.__db, _statement, false);
        try {
            // Column positions are looked up once per query, not per row, and reused inside the
            // loop. The names must match the columns of the series table, or the reads below will
            // use the wrong positions.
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
            // The list is sized to the row count, and each row maps to exactly one SerieEntity in
            // cursor order, so the query's ORDER BY is preserved.
            final List<SerieEntity> _result = new ArrayList<SerieEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final SerieEntity _item;
                _item = new SerieEntity();
                // id is read without a null check, so a null would be read as 0 here.
                _item.id = _cursor.getInt(_cursorIndexOfId);
                // Nullable text columns are checked with isNull first, so SQL NULL stays null in
                // the entity rather than being converted.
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
                // userId and playlistId are read as plain longs, so a stored NULL would come back
                // as 0.
                _item.userId = _cursor.getLong(_cursorIndexOfUserId);
                _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
                // groupId is checked for null before reading, so the field keeps null rather than
                // 0 when the column is empty.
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
                // Some fields are assigned directly and others through setters. Any logic inside a
                // setter runs for every row that is loaded.
                _item.setDescription(_tmpDescription);
                final String _tmpNote;
                if (_cursor.isNull(_cursorIndexOfNote)) {
                    _tmpNote = null;
                } else {
                    _tmpNote = _cursor.getString(_cursorIndexOfNote);
                }
                _item.setNote(_tmpNote);
                // Integer and long columns read through these setters have no null check, so a
                // NULL is read as 0.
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
                // isWatched is stored as an integer. Any nonzero value means true, for example 2
                // reads as watched.
                _tmpIsWatched = _cursor.getInt(_cursorIndexOfIsWatched) != 0;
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
                // dateAjout is read as an int, so values outside the int range do not survive this
                // read.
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
                // saisonN and episodeN are the sort keys of the episode queries and are read as
                // plain ints.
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
                // These four columns are passed to their setters without an isNull check.
                _item.setDateSortie(_cursor.getString(_cursorIndexOfDateSortie));
                _item.setDureeEpisode(_cursor.getInt(_cursorIndexOfDureeEpisode));
                _item.setActeurs(_cursor.getString(_cursorIndexOfActeurs));
                _item.setRealisateur(_cursor.getString(_cursorIndexOfRealisateur));
                _result.add(_item);
            }
            // A query with no matches returns an empty list.
            return _result;
        } finally {
            // Cleanup in finally runs even when building an entity throws part way through the
            // loop.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<SerieEntity> getEpisodesBySeriesName(final String seriesName) {
        // Episodes are matched by exact nomSerie text, so case or spacing differences give no
        // rows. Rows sort by season and then episode, both ascending by default. Example: (1,2),
        // (2,1), (1,1) comes back as (1,1), (1,2), (2,1).
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.a(1, "SELECT * FROM series WHERE nomSerie = ? ORDER BY saisonN, episodeN");
        _statement.bindString(1, seriesName);
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DbUtil.query(this.__db, _statement, false);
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
            // This builds the same row-to-entity mapping as the id query, in the same column
            // order.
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
                _tmpIsWatched = _cursor.getInt(_cursorIndexOfIsWatched) != 0;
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

    @Override
    public int getFavoriteSeriesCount(final long userId, final long playlistId) {
        // The count is of series rows that have a matching serie_favorites row for this user and
        // playlist, joined on s.id = sf.serieId. Favourites whose serieId has no row in series are
        // not counted. A series row that matches several favourite rows is counted once per match.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.a(2, "SELECT COUNT(s.id) FROM series s INNER JOIN serie_favorites sf ON s.id = sf.serieId WHERE sf.userId = ? AND sf.playlistId = ?");
        // The user is bound as parameter 1 and the playlist as parameter 2, in the order they
        // appear in the WHERE clause.
        _statement.bindLong(1, userId);
        _statement.bindLong(2, playlistId);
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DbUtil.query(this.__db, _statement, false);
        try {
            final int _result;
            // An aggregate query always produces a row, so the fallback to 0 is defensive only.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<SerieEntity> getFirstSeriesForPlaylist(final long userId, final long playlistId, final int limit) {
        // Rows are ordered by dateAjout descending, so the most recently added come first despite
        // the method name. The limit is bound as the third parameter. In SQLite a negative LIMIT
        // means no limit, and zero returns an empty list.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.a(3, "SELECT * FROM series WHERE userId = ? AND playlistId = ? ORDER BY dateAjout DESC LIMIT ?");
        _statement.bindLong(1, userId);
        _statement.bindLong(2, playlistId);
        // limit is an int widened to long for binding.
        _statement.bindLong(3, limit);
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DbUtil.query(this.__db, _statement, false);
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
            // The list keeps the descending dateAjout order and is never longer than the limit.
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
                _tmpIsWatched = _cursor.getInt(_cursorIndexOfIsWatched) != 0;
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
            // When the user and playlist have no series, the result is an empty list.
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
