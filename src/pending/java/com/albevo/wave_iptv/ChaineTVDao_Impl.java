package com.albevo.wave_iptv;

import androidx.room.util.StringUtil;
import android.database.Cursor;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import java.util.ArrayList;
import java.util.List;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import java.util.Collections;
import java.util.concurrent.Callable;
import androidx.room.util.CursorUtil;
import androidx.lifecycle.LiveData;
import androidx.annotation.NonNull;

/**
 * Implements ChaineTVDao over a single RoomDatabase. Every adapter and shared statement below is
 * built in the constructor over that database and kept for the life of this object, so an instance
 * only ever talks to the database it was created with.
 */
public final class ChaineTVDao_Impl implements ChaineTVDao {
  /**
   * Database that every query, transaction and adapter in this class goes through; the write
   * methods call beginTransaction, setTransactionSuccessful and endTransaction on it directly.
   */
  private final RoomDatabase __db;

  /**
   * INSERT OR REPLACE adapter used by insertAll: a row that collides with an existing one on a
   * unique constraint replaces it instead of failing the batch.
   */
  private final EntityInsertionAdapter<ChaineTVEntity> __insertionAdapterOfChaineTVEntity;

  /**
   * INSERT OR ABORT adapter used by insert: a collision makes SQLite abort the statement, which
   * surfaces as an exception and rolls back the surrounding transaction.
   */
  private final EntityInsertionAdapter<ChaineTVEntity> __insertionAdapterOfChaineTVEntity_1;

  /**
   * Deletes by the triple id, userId and playlistId taken from the entity; every other field of
   * the passed entity is ignored.
   */
  private final EntityDeletionOrUpdateAdapter<ChaineTVEntity> __deletionAdapterOfChaineTVEntity;

  /**
   * Rewrites all twenty columns of the row matched by id, userId and playlistId; used by update.
   */
  private final EntityDeletionOrUpdateAdapter<ChaineTVEntity> __updateAdapterOfChaineTVEntity;

  /**
   * Shared statement behind updateGroupOrder. Like the other SharedSQLiteStatement fields, it is
   * compiled when first acquired and must be handed back with release after each use so the next
   * call can reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateGroupOrder;

  /**
   * Behind renameGroup; rewrites groupe on every row holding the old name, across all users and
   * playlists.
   */
  private final SharedSQLiteStatement __preparedStmtOfRenameGroup;

  /**
   * Behind updateChannelCustomName; scoped to one channel of one user's playlist.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateChannelCustomName;

  /**
   * Behind updateChannelHiddenState; touches a single channel identified by the key triple.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateChannelHiddenState;

  /**
   * Behind updateGroupHiddenState; sets isHidden for every channel that carries the given groupId
   * in one user's playlist.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateGroupHiddenState;

  /**
   * Behind updateChannelDisplayOrder; writes one channel's displayOrder.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateChannelDisplayOrder;

  /**
   * Behind clearCustomNamesForGroup; sets customName to NULL for a whole group.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearCustomNamesForGroup;

  /**
   * Behind resetDisplayOrderToOriginal; copies each row's originalOrder into its displayOrder.
   */
  private final SharedSQLiteStatement __preparedStmtOfResetDisplayOrderToOriginal;

  /**
   * Behind deleteAllChannelsForPlaylist; removes every channel row of one user's playlist.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllChannelsForPlaylist;

  /**
   * Looks a channel up by id alone, across every user and playlist, hidden or not. Returns the
   * first row SQLite yields, or null when no row has that id.
   */
  @Override
  public ChaineTVEntity getChannelById(final int id) {
    // No LIMIT and no ORDER BY: if the same id exists in several playlists, which of those rows
    // comes first is up to SQLite.
    final String _sql = "SELECT * FROM chaines_tv WHERE id = ?";
    // Takes a pooled query object sized for one argument; it goes back to the pool in the finally
    // block, so it must not be used after this method returns.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int id is bound as a long, the only integer binding SQLite offers.
    _statement.bindLong(_argIndex, id);
    // Room check that fails when this blocking read is attempted from inside a suspending
    // transaction on the same database.
    __db.assertNotSuspendingTransaction();
    // Runs the query on the calling thread; the cursor it returns is closed in the finally block
    // below.
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Column positions are looked up by name, so the column order produced by SELECT * does not
      // matter; a missing column throws instead of filling the wrong field.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
      final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
      final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
      final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
      final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
      final int _cursorIndexOfTvArchive = CursorUtil.getColumnIndexOrThrow(_cursor, "tv_archive");
      final int _cursorIndexOfTvArchiveDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "tvArchiveDuration");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
      final int _cursorIndexOfDisplayOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "displayOrder");
      final int _cursorIndexOfOriginalOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "originalOrder");
      final int _cursorIndexOfCustomName = CursorUtil.getColumnIndexOrThrow(_cursor, "customName");
      final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "isHidden");
      final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
      final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
      final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
      final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
      // Declared final and assigned in exactly one branch, so the compiler checks that both the
      // found and not-found paths set it.
      final ChaineTVEntity _result;
      // moveToFirst returns false on an empty result, which leads to the null return; when several
      // rows match, only the first is mapped.
      if (_cursor.moveToFirst()) {
        _result = new ChaineTVEntity();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        _result.userId = _cursor.getLong(_cursorIndexOfUserId);
        _result.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        // groupId is a nullable Long, so NULL is tested first; getLong has no way to report NULL
        // by itself.
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _result.groupId = null;
        } else {
          _result.groupId = _cursor.getLong(_cursorIndexOfGroupId);
        }
        // nom, urlStream, logoUrl and tvgId are plain text columns; getString hands back null for
        // a NULL cell.
        _result.nom = _cursor.getString(_cursorIndexOfNom);
        _result.urlStream = _cursor.getString(_cursorIndexOfUrlStream);
        _result.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
        _result.tvgId = _cursor.getString(_cursorIndexOfTvgId);
        // dateAjout and tv_archive go through the entity's setters rather than direct field
        // writes.
        _result.setDateAjout(_cursor.getInt(_cursorIndexOfDateAjout));
        _result.setTvArchive(_cursor.getInt(_cursorIndexOfTvArchive));
        final Integer _tmpTvArchiveDuration;
        // A NULL tvArchiveDuration stays null instead of becoming 0, so callers can tell a missing
        // value from a zero one.
        if (_cursor.isNull(_cursorIndexOfTvArchiveDuration)) {
          _tmpTvArchiveDuration = null;
        } else {
          _tmpTvArchiveDuration = _cursor.getInt(_cursorIndexOfTvArchiveDuration);
        }
        _result.setTvArchiveDuration(_tmpTvArchiveDuration);
        _result.setCategoryId(_cursor.getString(_cursorIndexOfCategoryId));
        // displayOrder is a nullable Integer; keeping NULL as null matters because the ordered
        // listings sort NULLs ahead of numbered rows.
        if (_cursor.isNull(_cursorIndexOfDisplayOrder)) {
          _result.displayOrder = null;
        } else {
          _result.displayOrder = _cursor.getInt(_cursorIndexOfDisplayOrder);
        }
        // originalOrder follows the same NULL rule as displayOrder.
        if (_cursor.isNull(_cursorIndexOfOriginalOrder)) {
          _result.originalOrder = null;
        } else {
          _result.originalOrder = _cursor.getInt(_cursorIndexOfOriginalOrder);
        }
        // customName may be NULL after clearCustomNamesForGroup; the setter receives that null as
        // is.
        _result.setCustomName(_cursor.getString(_cursorIndexOfCustomName));
        final boolean _tmpIsHidden;
        final int _tmp;
        // isHidden is stored as an integer; any non-zero value maps to true, so 1 and 2 both read
        // as hidden.
        _tmp = _cursor.getInt(_cursorIndexOfIsHidden);
        _tmpIsHidden = _tmp != 0;
        _result.setHidden(_tmpIsHidden);
        _result.setIdGroupe(_cursor.getInt(_cursorIndexOfIdGroupe));
        _result.groupe = _cursor.getString(_cursorIndexOfGroupe);
        final boolean _tmpIsFavorite;
        final int _tmp_1;
        // isFavorite uses the same integer-to-boolean rule: 0 is false, anything else true.
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsFavorite);
        _tmpIsFavorite = _tmp_1 != 0;
        _result.setFavorite(_tmpIsFavorite);
        // group_order is read as a plain int; the column is not checked for NULL here.
        _result.setGroupOrder(_cursor.getInt(_cursorIndexOfGroupOrder));
      } else {
        // No row matched the id.
        _result = null;
      }
      return _result;
    } finally {
      // Closes the cursor and returns the query to the pool even when mapping throws part way.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every channel, of any user, playlist or hidden state, whose nom matches a LIKE
   * pattern, in no guaranteed order. The pattern is used exactly as given, so a caller wanting a
   * substring match passes something like %news%.
   */
  @Override
  public List<ChaineTVEntity> searchChannels(final String query) {
    // SQLite's LIKE ignores ASCII letter case by default, so the pattern %NEWS% also matches a
    // stored name such as News 24.
    final String _sql = "SELECT * FROM chaines_tv WHERE nom LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The pattern is bound rather than spliced into the SQL, so quotes in it cannot change the
    // statement; % and _ inside it still act as wildcards.
    _statement.bindString(_argIndex, query);
    // Same suspending-transaction guard as every blocking read in this class.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Name-based index lookup, repeated per call; it is cheap next to the row loop.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
      final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
      final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
      final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
      final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
      final int _cursorIndexOfTvArchive = CursorUtil.getColumnIndexOrThrow(_cursor, "tv_archive");
      final int _cursorIndexOfTvArchiveDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "tvArchiveDuration");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
      final int _cursorIndexOfDisplayOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "displayOrder");
      final int _cursorIndexOfOriginalOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "originalOrder");
      final int _cursorIndexOfCustomName = CursorUtil.getColumnIndexOrThrow(_cursor, "customName");
      final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "isHidden");
      final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
      final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
      final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
      final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
      // Presizes the list to the row count the cursor reports.
      final List<ChaineTVEntity> _result = new ArrayList<ChaineTVEntity>(_cursor.getCount());
      // moveToNext starts from before the first row, so an empty result skips the loop and returns
      // an empty list, never null.
      while (_cursor.moveToNext()) {
        final ChaineTVEntity _item;
        _item = new ChaineTVEntity();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.userId = _cursor.getLong(_cursorIndexOfUserId);
        _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        // Same NULL handling for groupId as the single-row lookup.
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _item.groupId = null;
        } else {
          _item.groupId = _cursor.getLong(_cursorIndexOfGroupId);
        }
        _item.nom = _cursor.getString(_cursorIndexOfNom);
        _item.urlStream = _cursor.getString(_cursorIndexOfUrlStream);
        _item.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
        _item.tvgId = _cursor.getString(_cursorIndexOfTvgId);
        _item.setDateAjout(_cursor.getInt(_cursorIndexOfDateAjout));
        _item.setTvArchive(_cursor.getInt(_cursorIndexOfTvArchive));
        final Integer _tmpTvArchiveDuration;
        // tvArchiveDuration passes through a temporary so NULL and a value reach the setter by one
        // call.
        if (_cursor.isNull(_cursorIndexOfTvArchiveDuration)) {
          _tmpTvArchiveDuration = null;
        } else {
          _tmpTvArchiveDuration = _cursor.getInt(_cursorIndexOfTvArchiveDuration);
        }
        _item.setTvArchiveDuration(_tmpTvArchiveDuration);
        _item.setCategoryId(_cursor.getString(_cursorIndexOfCategoryId));
        if (_cursor.isNull(_cursorIndexOfDisplayOrder)) {
          _item.displayOrder = null;
        } else {
          _item.displayOrder = _cursor.getInt(_cursorIndexOfDisplayOrder);
        }
        if (_cursor.isNull(_cursorIndexOfOriginalOrder)) {
          _item.originalOrder = null;
        } else {
          _item.originalOrder = _cursor.getInt(_cursorIndexOfOriginalOrder);
        }
        _item.setCustomName(_cursor.getString(_cursorIndexOfCustomName));
        final boolean _tmpIsHidden;
        final int _tmp;
        // Non-zero means hidden; this search does not filter on the flag, so hidden rows come back
        // marked as such.
        _tmp = _cursor.getInt(_cursorIndexOfIsHidden);
        _tmpIsHidden = _tmp != 0;
        _item.setHidden(_tmpIsHidden);
        _item.setIdGroupe(_cursor.getInt(_cursorIndexOfIdGroupe));
        _item.groupe = _cursor.getString(_cursorIndexOfGroupe);
        final boolean _tmpIsFavorite;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsFavorite);
        _tmpIsFavorite = _tmp_1 != 0;
        _item.setFavorite(_tmpIsFavorite);
        _item.setGroupOrder(_cursor.getInt(_cursorIndexOfGroupOrder));
        // Each row gets its own new entity; no instance is reused between rows.
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cleanup runs on both the normal return and any exception from the loop.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Pages through channels whose nom starts with prefix, newest dateAjout first, with no user,
   * playlist or hidden filtering.
   */
  @Override
  public List<ChaineTVEntity> searchChannelsByPrefix(final String prefix, final int offset,
      final int limit) {
    // The SQL appends the wildcard itself: prefix Fr becomes the pattern Fr%, matching France 2
    // but not Info France. A % or _ typed inside the prefix still acts as a wildcard.
    final String _sql = "SELECT * FROM chaines_tv WHERE nom LIKE ? || '%' ORDER BY dateAjout DESC LIMIT ? OFFSET ?";
    // Three arguments: the prefix, then the LIMIT value, then the OFFSET value.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // The prefix fills placeholder 1, the one before the || '%' concatenation.
    _statement.bindString(_argIndex, prefix);
    _argIndex = 2;
    // Placeholders are filled in SQL order, LIMIT before OFFSET, so limit goes to position 2 and
    // offset to 3 even though the method takes offset first. Example: offset 40 with limit 20
    // returns the 41st to 60th matches.
    _statement.bindLong(_argIndex, limit);
    _argIndex = 3;
    // The offset counts rows skipped in the dateAjout DESC order, so new insertions between calls
    // can shift what later pages contain.
    _statement.bindLong(_argIndex, offset);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
      final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
      final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
      final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
      final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
      final int _cursorIndexOfTvArchive = CursorUtil.getColumnIndexOrThrow(_cursor, "tv_archive");
      final int _cursorIndexOfTvArchiveDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "tvArchiveDuration");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
      final int _cursorIndexOfDisplayOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "displayOrder");
      final int _cursorIndexOfOriginalOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "originalOrder");
      final int _cursorIndexOfCustomName = CursorUtil.getColumnIndexOrThrow(_cursor, "customName");
      final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "isHidden");
      final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
      final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
      final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
      final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
      // Holds one page at most, since LIMIT caps the cursor.
      final List<ChaineTVEntity> _result = new ArrayList<ChaineTVEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ChaineTVEntity _item;
        _item = new ChaineTVEntity();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.userId = _cursor.getLong(_cursorIndexOfUserId);
        _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        // Nullable groupId keeps NULL as null.
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _item.groupId = null;
        } else {
          _item.groupId = _cursor.getLong(_cursorIndexOfGroupId);
        }
        _item.nom = _cursor.getString(_cursorIndexOfNom);
        _item.urlStream = _cursor.getString(_cursorIndexOfUrlStream);
        _item.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
        _item.tvgId = _cursor.getString(_cursorIndexOfTvgId);
        _item.setDateAjout(_cursor.getInt(_cursorIndexOfDateAjout));
        _item.setTvArchive(_cursor.getInt(_cursorIndexOfTvArchive));
        final Integer _tmpTvArchiveDuration;
        if (_cursor.isNull(_cursorIndexOfTvArchiveDuration)) {
          _tmpTvArchiveDuration = null;
        } else {
          _tmpTvArchiveDuration = _cursor.getInt(_cursorIndexOfTvArchiveDuration);
        }
        _item.setTvArchiveDuration(_tmpTvArchiveDuration);
        _item.setCategoryId(_cursor.getString(_cursorIndexOfCategoryId));
        if (_cursor.isNull(_cursorIndexOfDisplayOrder)) {
          _item.displayOrder = null;
        } else {
          _item.displayOrder = _cursor.getInt(_cursorIndexOfDisplayOrder);
        }
        if (_cursor.isNull(_cursorIndexOfOriginalOrder)) {
          _item.originalOrder = null;
        } else {
          _item.originalOrder = _cursor.getInt(_cursorIndexOfOriginalOrder);
        }
        _item.setCustomName(_cursor.getString(_cursorIndexOfCustomName));
        final boolean _tmpIsHidden;
        final int _tmp;
        // Hidden flag is read as stored; this query does not exclude hidden channels.
        _tmp = _cursor.getInt(_cursorIndexOfIsHidden);
        _tmpIsHidden = _tmp != 0;
        _item.setHidden(_tmpIsHidden);
        _item.setIdGroupe(_cursor.getInt(_cursorIndexOfIdGroupe));
        _item.groupe = _cursor.getString(_cursorIndexOfGroupe);
        final boolean _tmpIsFavorite;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsFavorite);
        _tmpIsFavorite = _tmp_1 != 0;
        _item.setFavorite(_tmpIsFavorite);
        _item.setGroupOrder(_cursor.getInt(_cursorIndexOfGroupOrder));
        // Rows are appended in cursor order, so the list keeps the newest-first sort.
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cursor and query are released whatever happens above.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Pages through LIKE matches on nom with no ORDER BY, so the row order, and therefore which rows
   * fall on which page, is whatever SQLite produces.
   */
  @Override
  public List<ChaineTVEntity> searchChannelsLimit(final String query, final int offset,
      final int limit) {
    // No user, playlist or hidden filter: every row of the table is a candidate.
    final String _sql = "SELECT * FROM chaines_tv WHERE nom LIKE ? LIMIT ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // The pattern is bound as given; the caller supplies any wildcards.
    _statement.bindString(_argIndex, query);
    _argIndex = 2;
    // limit fills the LIMIT placeholder at position 2 and offset the OFFSET placeholder at 3. In
    // SQLite a negative LIMIT means no upper bound.
    _statement.bindLong(_argIndex, limit);
    _argIndex = 3;
    _statement.bindLong(_argIndex, offset);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
      final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
      final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
      final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
      final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
      final int _cursorIndexOfTvArchive = CursorUtil.getColumnIndexOrThrow(_cursor, "tv_archive");
      final int _cursorIndexOfTvArchiveDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "tvArchiveDuration");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
      final int _cursorIndexOfDisplayOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "displayOrder");
      final int _cursorIndexOfOriginalOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "originalOrder");
      final int _cursorIndexOfCustomName = CursorUtil.getColumnIndexOrThrow(_cursor, "customName");
      final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "isHidden");
      final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
      final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
      final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
      final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
      // Page-sized list, at most limit entries.
      final List<ChaineTVEntity> _result = new ArrayList<ChaineTVEntity>(_cursor.getCount());
      // Empty pages, such as an offset past the last match, return an empty list.
      while (_cursor.moveToNext()) {
        final ChaineTVEntity _item;
        _item = new ChaineTVEntity();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.userId = _cursor.getLong(_cursorIndexOfUserId);
        _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        // groupId may be NULL and is kept as null.
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _item.groupId = null;
        } else {
          _item.groupId = _cursor.getLong(_cursorIndexOfGroupId);
        }
        _item.nom = _cursor.getString(_cursorIndexOfNom);
        _item.urlStream = _cursor.getString(_cursorIndexOfUrlStream);
        _item.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
        _item.tvgId = _cursor.getString(_cursorIndexOfTvgId);
        _item.setDateAjout(_cursor.getInt(_cursorIndexOfDateAjout));
        _item.setTvArchive(_cursor.getInt(_cursorIndexOfTvArchive));
        final Integer _tmpTvArchiveDuration;
        if (_cursor.isNull(_cursorIndexOfTvArchiveDuration)) {
          _tmpTvArchiveDuration = null;
        } else {
          _tmpTvArchiveDuration = _cursor.getInt(_cursorIndexOfTvArchiveDuration);
        }
        _item.setTvArchiveDuration(_tmpTvArchiveDuration);
        _item.setCategoryId(_cursor.getString(_cursorIndexOfCategoryId));
        if (_cursor.isNull(_cursorIndexOfDisplayOrder)) {
          _item.displayOrder = null;
        } else {
          _item.displayOrder = _cursor.getInt(_cursorIndexOfDisplayOrder);
        }
        if (_cursor.isNull(_cursorIndexOfOriginalOrder)) {
          _item.originalOrder = null;
        } else {
          _item.originalOrder = _cursor.getInt(_cursorIndexOfOriginalOrder);
        }
        _item.setCustomName(_cursor.getString(_cursorIndexOfCustomName));
        final boolean _tmpIsHidden;
        final int _tmp;
        // Hidden rows can appear here, marked true.
        _tmp = _cursor.getInt(_cursorIndexOfIsHidden);
        _tmpIsHidden = _tmp != 0;
        _item.setHidden(_tmpIsHidden);
        _item.setIdGroupe(_cursor.getInt(_cursorIndexOfIdGroupe));
        _item.groupe = _cursor.getString(_cursorIndexOfGroupe);
        final boolean _tmpIsFavorite;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsFavorite);
        _tmpIsFavorite = _tmp_1 != 0;
        _item.setFavorite(_tmpIsFavorite);
        _item.setGroupOrder(_cursor.getInt(_cursorIndexOfGroupOrder));
        // Appended in the order the cursor returned them.
        _result.add(_item);
      }
      return _result;
    } finally {
      // Releases resources on every path.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Lighter search that reads only some columns, sorted by nom and paged; rows of all users and
   * playlists, hidden or not, can match.
   */
  @Override
  public List<ChaineTVEntity> searchChannelsMinimal(final String query, final int offset,
      final int limit) {
    // Columns not needed here are replaced by constants: idGroupe, isFavorite, group_order and
    // tv_archive come back as 0, and urlStream, groupId, category_id and tvArchiveDuration are not
    // selected at all, so those fields are never set on the returned entities.
    final String _sql = "SELECT id, userId, playlistId, nom, tvgId, logoUrl, groupe, 0 AS idGroupe, 0 AS isFavorite, 0 AS group_order, CURRENT_TIMESTAMP AS dateAjout, 0 AS tv_archive, customName, isHidden, displayOrder, originalOrder FROM chaines_tv WHERE nom LIKE ? ORDER BY nom ASC LIMIT ? OFFSET ?";
    // Three arguments: pattern, limit, offset.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindString(_argIndex, query);
    _argIndex = 2;
    // limit goes to the LIMIT placeholder at position 2 even though the method lists offset first.
    _statement.bindLong(_argIndex, limit);
    _argIndex = 3;
    // offset fills position 3. Example: offset 0 and limit 25 return the first 25 names in nom
    // order.
    _statement.bindLong(_argIndex, offset);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Positions 0 to 15 below must change together with the SELECT list; moving one column there
      // shifts every later field onto the wrong value.
      final List<ChaineTVEntity> _result = new ArrayList<ChaineTVEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ChaineTVEntity _item;
        _item = new ChaineTVEntity();
        // Columns are read by their position in the SELECT list
        _item.id = _cursor.getInt(0);
        _item.userId = _cursor.getLong(1);
        _item.playlistId = _cursor.getLong(2);
        _item.nom = _cursor.getString(3);
        _item.tvgId = _cursor.getString(4);
        _item.logoUrl = _cursor.getString(5);
        _item.groupe = _cursor.getString(6);
        // Column 7 is the constant 0 selected as idGroupe, not a stored value.
        _item.setIdGroupe(_cursor.getInt(7));
        final boolean _tmpIsFavorite;
        final int _tmp;
        // Column 8 is the constant 0, so every entity from this query reads as not a favorite,
        // whatever is stored.
        _tmp = _cursor.getInt(8);
        _tmpIsFavorite = _tmp != 0;
        _item.setFavorite(_tmpIsFavorite);
        // Column 9 is the constant 0 standing in for group_order.
        _item.setGroupOrder(_cursor.getInt(9));
        // Column 10 comes from CURRENT_TIMESTAMP rather than the stored dateAjout value.
        _item.setDateAjout(_cursor.getInt(10));
        // Column 11 is the constant 0 standing in for tv_archive.
        _item.setTvArchive(_cursor.getInt(11));
        // Column 12 is the real customName.
        _item.setCustomName(_cursor.getString(12));
        final boolean _tmpIsHidden;
        final int _tmp_1;
        // Column 13 is the stored isHidden flag; this overload does not filter on it.
        _tmp_1 = _cursor.getInt(13);
        _tmpIsHidden = _tmp_1 != 0;
        _item.setHidden(_tmpIsHidden);
        // displayOrder at 14 and originalOrder at 15 keep NULL as null, as in the full mappers.
        if (_cursor.isNull(14)) {
          _item.displayOrder = null;
        } else {
          _item.displayOrder = _cursor.getInt(14);
        }
        if (_cursor.isNull(15)) {
          _item.originalOrder = null;
        } else {
          _item.originalOrder = _cursor.getInt(15);
        }
        // Entities from this method are partial; code that needs the stream URL or group id must
        // load the row another way.
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closes the cursor and returns the query to the pool.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Scoped version of the minimal search: same column set and constants as the overload above, but
   * limited to one user's playlist and to visible channels.
   */
  @Override
  public List<ChaineTVEntity> searchChannelsMinimal(final long userId, final long playlistId,
      final String query, final int offset, final int limit) {
    // isHidden = 0 in the WHERE means column 13 below always reads 0, so every returned entity is
    // visible.
    final String _sql = "SELECT id, userId, playlistId, nom, tvgId, logoUrl, groupe, 0 AS idGroupe, 0 AS isFavorite, 0 AS group_order, CURRENT_TIMESTAMP AS dateAjout, 0 AS tv_archive, customName, isHidden, displayOrder, originalOrder FROM chaines_tv WHERE userId = ? AND playlistId = ? AND nom LIKE ? AND isHidden = 0 ORDER BY nom ASC LIMIT ? OFFSET ?";
    // Five arguments, in the order userId, playlistId, pattern, limit, offset.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    int _argIndex = 1;
    // userId and playlistId fill the first two placeholders, as in the WHERE clause.
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 3;
    // The pattern is placeholder 3; the caller supplies its wildcards.
    _statement.bindString(_argIndex, query);
    _argIndex = 4;
    // limit then offset at 4 and 5, although the parameters list offset before limit.
    _statement.bindLong(_argIndex, limit);
    _argIndex = 5;
    _statement.bindLong(_argIndex, offset);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // At most limit entities.
      final List<ChaineTVEntity> _result = new ArrayList<ChaineTVEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ChaineTVEntity _item;
        _item = new ChaineTVEntity();
        // Columns are read by their position in the SELECT list
        _item.id = _cursor.getInt(0);
        _item.userId = _cursor.getLong(1);
        _item.playlistId = _cursor.getLong(2);
        _item.nom = _cursor.getString(3);
        _item.tvgId = _cursor.getString(4);
        _item.logoUrl = _cursor.getString(5);
        _item.groupe = _cursor.getString(6);
        // Constant 0 again, not the stored idGroupe.
        _item.setIdGroupe(_cursor.getInt(7));
        final boolean _tmpIsFavorite;
        final int _tmp;
        // Constant 0, so isFavorite is always false here.
        _tmp = _cursor.getInt(8);
        _tmpIsFavorite = _tmp != 0;
        _item.setFavorite(_tmpIsFavorite);
        _item.setGroupOrder(_cursor.getInt(9));
        // The timestamp expression, not the stored dateAjout.
        _item.setDateAjout(_cursor.getInt(10));
        _item.setTvArchive(_cursor.getInt(11));
        _item.setCustomName(_cursor.getString(12));
        final boolean _tmpIsHidden;
        final int _tmp_1;
        // Always 0 under this WHERE clause, so setHidden receives false.
        _tmp_1 = _cursor.getInt(13);
        _tmpIsHidden = _tmp_1 != 0;
        _item.setHidden(_tmpIsHidden);
        // Nullable order columns keep NULL as null.
        if (_cursor.isNull(14)) {
          _item.displayOrder = null;
        } else {
          _item.displayOrder = _cursor.getInt(14);
        }
        if (_cursor.isNull(15)) {
          _item.originalOrder = null;
        } else {
          _item.originalOrder = _cursor.getInt(15);
        }
        // Same partial entities as the unscoped overload: no URL, groupId, category or archive
        // duration.
        _result.add(_item);
      }
      return _result;
    } finally {
      // Releases cursor and query on every path.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Scoped lookup: the row must match user, playlist and channel id together; hidden channels are
   * included. Returns null when nothing matches.
   */
  @Override
  public ChaineTVEntity getChannelById(final long userId, final long playlistId, final int id) {
    // No LIMIT; the single-row mapping below reads only the first row.
    final String _sql = "SELECT * FROM chaines_tv WHERE userId = ? AND playlistId = ? AND id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // Placeholders follow the WHERE order: userId, playlistId, id.
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 3;
    // The int id is widened to long for binding.
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Name-based indices, so the shape of SELECT * is not relied upon.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
      final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
      final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
      final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
      final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
      final int _cursorIndexOfTvArchive = CursorUtil.getColumnIndexOrThrow(_cursor, "tv_archive");
      final int _cursorIndexOfTvArchiveDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "tvArchiveDuration");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
      final int _cursorIndexOfDisplayOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "displayOrder");
      final int _cursorIndexOfOriginalOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "originalOrder");
      final int _cursorIndexOfCustomName = CursorUtil.getColumnIndexOrThrow(_cursor, "customName");
      final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "isHidden");
      final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
      final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
      final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
      final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
      final ChaineTVEntity _result;
      // If the triple matched more than one row, only the first cursor row is mapped.
      if (_cursor.moveToFirst()) {
        _result = new ChaineTVEntity();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        _result.userId = _cursor.getLong(_cursorIndexOfUserId);
        _result.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        // groupId NULL stays null.
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _result.groupId = null;
        } else {
          _result.groupId = _cursor.getLong(_cursorIndexOfGroupId);
        }
        _result.nom = _cursor.getString(_cursorIndexOfNom);
        _result.urlStream = _cursor.getString(_cursorIndexOfUrlStream);
        _result.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
        _result.tvgId = _cursor.getString(_cursorIndexOfTvgId);
        _result.setDateAjout(_cursor.getInt(_cursorIndexOfDateAjout));
        _result.setTvArchive(_cursor.getInt(_cursorIndexOfTvArchive));
        // tvArchiveDuration goes straight to the setter as null or as the value, with the same
        // result as the temporary-variable form used elsewhere.
        if (_cursor.isNull(_cursorIndexOfTvArchiveDuration)) {
          _result.setTvArchiveDuration(null);
        } else {
          _result.setTvArchiveDuration(_cursor.getInt(_cursorIndexOfTvArchiveDuration));
        }
        _result.setCategoryId(_cursor.getString(_cursorIndexOfCategoryId));
        // NULL display order preserved.
        if (_cursor.isNull(_cursorIndexOfDisplayOrder)) {
          _result.displayOrder = null;
        } else {
          _result.displayOrder = _cursor.getInt(_cursorIndexOfDisplayOrder);
        }
        if (_cursor.isNull(_cursorIndexOfOriginalOrder)) {
          _result.originalOrder = null;
        } else {
          _result.originalOrder = _cursor.getInt(_cursorIndexOfOriginalOrder);
        }
        _result.setCustomName(_cursor.getString(_cursorIndexOfCustomName));
        // isHidden read into an int, then compared with 0.
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsHidden);
        // Non-zero becomes true; this lookup returns hidden channels too, so true is possible
        // here.
        _result.setHidden(_tmp != 0);
        final int _tmp_1;
        // idGroupe passes through a temporary to its setter.
        _tmp_1 = _cursor.getInt(_cursorIndexOfIdGroupe);
        _result.setIdGroupe(_tmp_1);
        _result.groupe = _cursor.getString(_cursorIndexOfGroupe);
        final boolean _tmpIsFavorite;
        // Non-zero isFavorite means favorite.
        _tmpIsFavorite = _cursor.getInt(_cursorIndexOfIsFavorite) != 0;
        _result.setFavorite(_tmpIsFavorite);
        final int _tmpGroupOrder;
        // group_order read as int.
        _tmpGroupOrder = _cursor.getInt(_cursorIndexOfGroupOrder);
        _result.setGroupOrder(_tmpGroupOrder);
      } else {
        // No row with that user, playlist and id.
        _result = null;
      }
      return _result;
    } finally {
      // Cursor closed and query released even if mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Unpaged search in one user's playlist: visible channels whose nom matches the LIKE pattern,
   * sorted by nom; the whole result set is loaded into memory.
   */
  @Override
  public List<ChaineTVEntity> searchChannels(final long userId, final long playlistId, final String nom) {
    // Hidden rows are excluded by isHidden = 0, so a channel hidden through
    // updateChannelHiddenState or updateGroupHiddenState drops out of the results.
    final String _sql = "SELECT * FROM chaines_tv WHERE userId = ? AND playlistId = ? AND nom LIKE ? AND isHidden = 0 ORDER BY nom ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // userId first, then playlistId, then the pattern, matching the WHERE clause.
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 3;
    // nom here is the LIKE pattern, bound third.
    _statement.bindString(_argIndex, nom);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
      final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
      final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
      final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
      final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
      final int _cursorIndexOfTvArchive = CursorUtil.getColumnIndexOrThrow(_cursor, "tv_archive");
      final int _cursorIndexOfTvArchiveDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "tvArchiveDuration");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
      final int _cursorIndexOfDisplayOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "displayOrder");
      final int _cursorIndexOfOriginalOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "originalOrder");
      final int _cursorIndexOfCustomName = CursorUtil.getColumnIndexOrThrow(_cursor, "customName");
      final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "isHidden");
      final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
      final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
      final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
      final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
      // Sized to the full match count, with no LIMIT.
      final List<ChaineTVEntity> _result = new ArrayList<ChaineTVEntity>(_cursor.getCount());
      // Rows arrive in nom order and are kept in that order.
      while (_cursor.moveToNext()) {
        final ChaineTVEntity _item;
        _item = new ChaineTVEntity();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.userId = _cursor.getLong(_cursorIndexOfUserId);
        _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        // NULL groupId kept as null.
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _item.groupId = null;
        } else {
          _item.groupId = _cursor.getLong(_cursorIndexOfGroupId);
        }
        _item.nom = _cursor.getString(_cursorIndexOfNom);
        _item.urlStream = _cursor.getString(_cursorIndexOfUrlStream);
        _item.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
        _item.tvgId = _cursor.getString(_cursorIndexOfTvgId);
        _item.setDateAjout(_cursor.getInt(_cursorIndexOfDateAjout));
        _item.setTvArchive(_cursor.getInt(_cursorIndexOfTvArchive));
        // A NULL archive duration reaches the setter as null.
        if (_cursor.isNull(_cursorIndexOfTvArchiveDuration)) {
          _item.setTvArchiveDuration(null);
        } else {
          _item.setTvArchiveDuration(_cursor.getInt(_cursorIndexOfTvArchiveDuration));
        }
        _item.setCategoryId(_cursor.getString(_cursorIndexOfCategoryId));
        if (_cursor.isNull(_cursorIndexOfDisplayOrder)) {
          _item.displayOrder = null;
        } else {
          _item.displayOrder = _cursor.getInt(_cursorIndexOfDisplayOrder);
        }
        if (_cursor.isNull(_cursorIndexOfOriginalOrder)) {
          _item.originalOrder = null;
        } else {
          _item.originalOrder = _cursor.getInt(_cursorIndexOfOriginalOrder);
        }
        _item.setCustomName(_cursor.getString(_cursorIndexOfCustomName));
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsHidden);
        // Always false here because the query filters hidden rows out.
        _item.setHidden(_tmp != 0);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIdGroupe);
        _item.setIdGroupe(_tmp_1);
        _item.groupe = _cursor.getString(_cursorIndexOfGroupe);
        final boolean _tmp_2;
        // Non-zero means favorite.
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsFavorite) != 0;
        _item.setFavorite(_tmp_2);
        final int _tmpGroupOrder;
        _tmpGroupOrder = _cursor.getInt(_cursorIndexOfGroupOrder);
        _item.setGroupOrder(_tmpGroupOrder);
        // One new entity per row.
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cleanup on every path.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Prefix search within one user's playlist, visible channels only, sorted by nom and paged; it
   * takes offset before limit, the opposite of the scoped searchChannelsLimit overload.
   */
  @Override
  public List<ChaineTVEntity> searchChannelsByPrefix(final long userId, final long playlistId,
      final String nom, final int rawOffset, final int rawLimit) {
    // The SQL appends % to the bound text, so nom BBC matches BBC One and BBC Two; wildcards typed
    // in nom are still honoured.
    final String _sql = "SELECT * FROM chaines_tv WHERE userId = ? AND playlistId = ? AND nom LIKE ? || '%' AND isHidden = 0 ORDER BY nom ASC LIMIT ? OFFSET ?";
    // Five arguments: user, playlist, prefix, limit, offset.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 3;
    // The prefix is placeholder 3, just before the concatenation.
    _statement.bindString(_argIndex, nom);
    _argIndex = 4;
    // rawLimit goes to placeholder 4 and rawOffset to 5. Example: rawOffset 0 with rawLimit 50
    // returns the first 50 sorted matches, and rawOffset 50 the next 50.
    _statement.bindLong(_argIndex, rawLimit);
    _argIndex = 5;
    _statement.bindLong(_argIndex, rawOffset);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
      final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
      final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
      final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
      final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
      final int _cursorIndexOfTvArchive = CursorUtil.getColumnIndexOrThrow(_cursor, "tv_archive");
      final int _cursorIndexOfTvArchiveDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "tvArchiveDuration");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
      final int _cursorIndexOfDisplayOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "displayOrder");
      final int _cursorIndexOfOriginalOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "originalOrder");
      final int _cursorIndexOfCustomName = CursorUtil.getColumnIndexOrThrow(_cursor, "customName");
      final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "isHidden");
      final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
      final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
      final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
      final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
      // At most rawLimit entries.
      final List<ChaineTVEntity> _result = new ArrayList<ChaineTVEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ChaineTVEntity _item;
        _item = new ChaineTVEntity();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.userId = _cursor.getLong(_cursorIndexOfUserId);
        _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        // groupId may be NULL and is kept as null.
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _item.groupId = null;
        } else {
          _item.groupId = _cursor.getLong(_cursorIndexOfGroupId);
        }
        _item.nom = _cursor.getString(_cursorIndexOfNom);
        _item.urlStream = _cursor.getString(_cursorIndexOfUrlStream);
        _item.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
        _item.tvgId = _cursor.getString(_cursorIndexOfTvgId);
        _item.setDateAjout(_cursor.getInt(_cursorIndexOfDateAjout));
        _item.setTvArchive(_cursor.getInt(_cursorIndexOfTvArchive));
        // Archive duration NULL stays null.
        if (_cursor.isNull(_cursorIndexOfTvArchiveDuration)) {
          _item.setTvArchiveDuration(null);
        } else {
          _item.setTvArchiveDuration(_cursor.getInt(_cursorIndexOfTvArchiveDuration));
        }
        _item.setCategoryId(_cursor.getString(_cursorIndexOfCategoryId));
        if (_cursor.isNull(_cursorIndexOfDisplayOrder)) {
          _item.displayOrder = null;
        } else {
          _item.displayOrder = _cursor.getInt(_cursorIndexOfDisplayOrder);
        }
        if (_cursor.isNull(_cursorIndexOfOriginalOrder)) {
          _item.originalOrder = null;
        } else {
          _item.originalOrder = _cursor.getInt(_cursorIndexOfOriginalOrder);
        }
        _item.setCustomName(_cursor.getString(_cursorIndexOfCustomName));
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsHidden);
        // Always false in practice, since hidden rows are filtered out by the WHERE clause.
        _item.setHidden(_tmp != 0);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIdGroupe);
        _item.setIdGroupe(_tmp_1);
        _item.groupe = _cursor.getString(_cursorIndexOfGroupe);
        final boolean _tmp_2;
        // Any non-zero isFavorite reads as true.
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsFavorite) != 0;
        _item.setFavorite(_tmp_2);
        final int _tmpGroupOrder;
        _tmpGroupOrder = _cursor.getInt(_cursorIndexOfGroupOrder);
        _item.setGroupOrder(_tmpGroupOrder);
        // Appended in nom order.
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cursor closed and query returned to the pool.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Paged LIKE search in one user's playlist, visible channels only, sorted by nom; here the
   * parameters come in limit-then-offset order, unlike searchChannelsByPrefix.
   */
  @Override
  public List<ChaineTVEntity> searchChannelsLimit(final long userId, final long playlistId,
      final String nom, final int rawLimit, final int rawOffset) {
    // The pattern is used as given; without wildcards it matches only names equal to it, ignoring
    // ASCII case.
    final String _sql = "SELECT * FROM chaines_tv WHERE userId = ? AND playlistId = ? AND nom LIKE ? AND isHidden = 0 ORDER BY nom ASC LIMIT ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    int _argIndex = 1;
    // Key arguments first, in WHERE order.
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 3;
    // The pattern is bound third.
    _statement.bindString(_argIndex, nom);
    _argIndex = 4;
    // rawLimit and rawOffset arrive in the same order as the LIMIT and OFFSET placeholders and
    // bind straight to 4 and 5. Example: rawLimit 20 with rawOffset 40 gives the third page of 20.
    _statement.bindLong(_argIndex, rawLimit);
    _argIndex = 5;
    _statement.bindLong(_argIndex, rawOffset);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
      final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
      final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
      final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
      final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
      final int _cursorIndexOfTvArchive = CursorUtil.getColumnIndexOrThrow(_cursor, "tv_archive");
      final int _cursorIndexOfTvArchiveDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "tvArchiveDuration");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
      final int _cursorIndexOfDisplayOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "displayOrder");
      final int _cursorIndexOfOriginalOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "originalOrder");
      final int _cursorIndexOfCustomName = CursorUtil.getColumnIndexOrThrow(_cursor, "customName");
      final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "isHidden");
      final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
      final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
      final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
      final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
      // Page-sized list.
      final List<ChaineTVEntity> _result = new ArrayList<ChaineTVEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ChaineTVEntity _item;
        _item = new ChaineTVEntity();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.userId = _cursor.getLong(_cursorIndexOfUserId);
        _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        // NULL groupId stays null.
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _item.groupId = null;
        } else {
          _item.groupId = _cursor.getLong(_cursorIndexOfGroupId);
        }
        _item.nom = _cursor.getString(_cursorIndexOfNom);
        _item.urlStream = _cursor.getString(_cursorIndexOfUrlStream);
        _item.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
        _item.tvgId = _cursor.getString(_cursorIndexOfTvgId);
        _item.setDateAjout(_cursor.getInt(_cursorIndexOfDateAjout));
        _item.setTvArchive(_cursor.getInt(_cursorIndexOfTvArchive));
        // NULL duration stays null.
        if (_cursor.isNull(_cursorIndexOfTvArchiveDuration)) {
          _item.setTvArchiveDuration(null);
        } else {
          _item.setTvArchiveDuration(_cursor.getInt(_cursorIndexOfTvArchiveDuration));
        }
        _item.setCategoryId(_cursor.getString(_cursorIndexOfCategoryId));
        if (_cursor.isNull(_cursorIndexOfDisplayOrder)) {
          _item.displayOrder = null;
        } else {
          _item.displayOrder = _cursor.getInt(_cursorIndexOfDisplayOrder);
        }
        if (_cursor.isNull(_cursorIndexOfOriginalOrder)) {
          _item.originalOrder = null;
        } else {
          _item.originalOrder = _cursor.getInt(_cursorIndexOfOriginalOrder);
        }
        _item.setCustomName(_cursor.getString(_cursorIndexOfCustomName));
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsHidden);
        // Visible rows only, so this reads false.
        _item.setHidden(_tmp != 0);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIdGroupe);
        _item.setIdGroupe(_tmp_1);
        _item.groupe = _cursor.getString(_cursorIndexOfGroupe);
        final boolean _tmp_2;
        // Non-zero favorite flag maps to true.
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsFavorite) != 0;
        _item.setFavorite(_tmp_2);
        final int _tmpGroupOrder;
        _tmpGroupOrder = _cursor.getInt(_cursorIndexOfGroupOrder);
        _item.setGroupOrder(_tmpGroupOrder);
        // Keeps the nom ordering.
        _result.add(_item);
      }
      return _result;
    } finally {
      // Releases resources on every path.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Builds every adapter and shared statement once over the given database; no SQL runs here,
   * since each statement is compiled later, when first acquired.
   */
  public ChaineTVDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    // Replacing insert adapter; its bind method and column list are shared in shape with the
    // aborting one below.
    this.__insertionAdapterOfChaineTVEntity = new EntityInsertionAdapter<ChaineTVEntity>(__db) {
      @Override
      public void bind(final SupportSQLiteStatement statement, final ChaineTVEntity entity) {
        statement.bindLong(1, entity.id);
        statement.bindLong(2, entity.userId);
        statement.bindLong(3, entity.playlistId);
        // groupId, tvArchiveDuration, displayOrder and originalOrder are boxed and may be null, so
        // they are bound as SQL NULL instead of being unboxed.
        if (entity.groupId == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, entity.groupId);
        }
        statement.bindString(5, entity.nom);
        statement.bindString(6, entity.urlStream);
        statement.bindString(7, entity.logoUrl);
        statement.bindString(8, entity.tvgId);
        // dateAjout and tv_archive are ints from getters, widened to long.
        statement.bindLong(9, entity.getDateAjout());
        statement.bindLong(10, entity.getTvArchive());
        if (entity.getTvArchiveDuration() == null) {
          statement.bindNull(11);
        } else {
          statement.bindLong(11, entity.getTvArchiveDuration());
        }
        // category_id is bound as text at position 12.
        statement.bindString(12, entity.getCategoryId());
        if (entity.displayOrder == null) {
          statement.bindNull(13);
        } else {
          statement.bindLong(13, entity.displayOrder);
        }
        if (entity.originalOrder == null) {
          statement.bindNull(14);
        } else {
          statement.bindLong(14, entity.originalOrder);
        }
        // customName is bound as text at position 15.
        statement.bindString(15, entity.getCustomName());
        // Booleans are stored as 1 or 0, which the readers above turn back into true for any
        // non-zero value.
        final int _tmp = entity.isHidden() ? 1 : 0;
        statement.bindLong(16, _tmp);
        statement.bindLong(17, entity.getIdGroupe());
        statement.bindString(18, entity.groupe);
        // isFavorite follows the same 1 or 0 encoding, at position 19.
        final int _tmp_1 = entity.isFavorite() ? 1 : 0;
        statement.bindLong(19, _tmp_1);
        statement.bindLong(20, entity.getGroupOrder());
      }

      @Override
      public String createQuery() {
        // OR REPLACE: on a uniqueness conflict SQLite removes the existing row and inserts this
        // one, so a re-import overwrites stored values, including isHidden, customName and
        // displayOrder, with whatever the entity carries.
        return "INSERT OR REPLACE INTO `chaines_tv` (`id`,`userId`,`playlistId`,`groupId`,`nom`,`urlStream`,`logoUrl`,`tvgId`,`dateAjout`,`tv_archive`,`tvArchiveDuration`,`category_id`,`displayOrder`,`originalOrder`,`customName`,`isHidden`,`idGroupe`,`groupe`,`isFavorite`,`group_order`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }
    };
    // Second insertion adapter with identical binding but an aborting conflict policy; used by
    // insert for single rows.
    this.__insertionAdapterOfChaineTVEntity_1 = new EntityInsertionAdapter<ChaineTVEntity>(__db) {
      @Override
      public void bind(final SupportSQLiteStatement statement, final ChaineTVEntity entity) {
        // Same twenty positions as the replacing adapter; the two bind bodies must stay identical.
        statement.bindLong(1, entity.id);
        statement.bindLong(2, entity.userId);
        statement.bindLong(3, entity.playlistId);
        if (entity.groupId == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, entity.groupId);
        }
        statement.bindString(5, entity.nom);
        statement.bindString(6, entity.urlStream);
        statement.bindString(7, entity.logoUrl);
        statement.bindString(8, entity.tvgId);
        statement.bindLong(9, entity.getDateAjout());
        statement.bindLong(10, entity.getTvArchive());
        if (entity.getTvArchiveDuration() == null) {
          statement.bindNull(11);
        } else {
          statement.bindLong(11, entity.getTvArchiveDuration());
        }
        statement.bindString(12, entity.getCategoryId());
        if (entity.displayOrder == null) {
          statement.bindNull(13);
        } else {
          statement.bindLong(13, entity.displayOrder);
        }
        if (entity.originalOrder == null) {
          statement.bindNull(14);
        } else {
          statement.bindLong(14, entity.originalOrder);
        }
        statement.bindString(15, entity.getCustomName());
        final int _tmp = entity.isHidden() ? 1 : 0;
        statement.bindLong(16, _tmp);
        statement.bindLong(17, entity.getIdGroupe());
        statement.bindString(18, entity.groupe);
        final int _tmp_1 = entity.isFavorite() ? 1 : 0;
        statement.bindLong(19, _tmp_1);
        statement.bindLong(20, entity.getGroupOrder());
      }

      @Override
      public String createQuery() {
        // OR ABORT: a conflicting row makes the statement fail and leaves the existing row
        // untouched.
        return "INSERT OR ABORT INTO `chaines_tv` (`id`,`userId`,`playlistId`,`groupId`,`nom`,`urlStream`,`logoUrl`,`tvgId`,`dateAjout`,`tv_archive`,`tvArchiveDuration`,`category_id`,`displayOrder`,`originalOrder`,`customName`,`isHidden`,`idGroupe`,`groupe`,`isFavorite`,`group_order`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }
    };
    // Delete adapter; it binds only the three fields the WHERE clause needs.
    this.__deletionAdapterOfChaineTVEntity = new EntityDeletionOrUpdateAdapter<ChaineTVEntity>(__db) {
      @Override
      public void bind(final SupportSQLiteStatement statement, final ChaineTVEntity entity) {
        // The three key fields are bound in WHERE order: id, userId, playlistId.
        statement.bindLong(1, entity.id);
        statement.bindLong(2, entity.userId);
        statement.bindLong(3, entity.playlistId);
      }

      @Override
      public String createQuery() {
        // The entity is matched on all three fields, so the same id in another playlist or for
        // another user is left alone.
        return "DELETE FROM `chaines_tv` WHERE `id` = ? AND `userId` = ? AND `playlistId` = ?";
      }
    };
    // Update adapter: positions 1 to 20 are the SET values and 21 to 23 the WHERE key.
    this.__updateAdapterOfChaineTVEntity = new EntityDeletionOrUpdateAdapter<ChaineTVEntity>(__db) {
      @Override
      public void bind(final SupportSQLiteStatement statement, final ChaineTVEntity entity) {
        // SET values use the same column order and NULL rules as the insert adapters.
        statement.bindLong(1, entity.id);
        statement.bindLong(2, entity.userId);
        statement.bindLong(3, entity.playlistId);
        if (entity.groupId == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, entity.groupId);
        }
        statement.bindString(5, entity.nom);
        statement.bindString(6, entity.urlStream);
        statement.bindString(7, entity.logoUrl);
        statement.bindString(8, entity.tvgId);
        statement.bindLong(9, entity.getDateAjout());
        statement.bindLong(10, entity.getTvArchive());
        if (entity.getTvArchiveDuration() == null) {
          statement.bindNull(11);
        } else {
          statement.bindLong(11, entity.getTvArchiveDuration());
        }
        statement.bindString(12, entity.getCategoryId());
        if (entity.displayOrder == null) {
          statement.bindNull(13);
        } else {
          statement.bindLong(13, entity.displayOrder);
        }
        if (entity.originalOrder == null) {
          statement.bindNull(14);
        } else {
          statement.bindLong(14, entity.originalOrder);
        }
        statement.bindString(15, entity.getCustomName());
        final int _tmp = entity.isHidden() ? 1 : 0;
        statement.bindLong(16, _tmp);
        statement.bindLong(17, entity.getIdGroupe());
        statement.bindString(18, entity.groupe);
        final int _tmp_1 = entity.isFavorite() ? 1 : 0;
        statement.bindLong(19, _tmp_1);
        statement.bindLong(20, entity.getGroupOrder());
        // Placeholders 21 to 23 repeat id, userId and playlistId for the WHERE clause; since 1 to
        // 3 set those columns to the same values, the matched row keeps its identity.
        statement.bindLong(21, entity.id);
        statement.bindLong(22, entity.userId);
        statement.bindLong(23, entity.playlistId);
      }

      @Override
      public String createQuery() {
        // OR ABORT: if the update would break a constraint, the statement fails and the row stays
        // as it was. When no row matches, nothing changes and no error is raised.
        return "UPDATE OR ABORT `chaines_tv` SET `id` = ?,`userId` = ?,`playlistId` = ?,`groupId` = ?,`nom` = ?,`urlStream` = ?,`logoUrl` = ?,`tvgId` = ?,`dateAjout` = ?,`tv_archive` = ?,`tvArchiveDuration` = ?,`category_id` = ?,`displayOrder` = ?,`originalOrder` = ?,`customName` = ?,`isHidden` = ?,`idGroupe` = ?,`groupe` = ?,`isFavorite` = ?,`group_order` = ? WHERE `id` = ? AND `userId` = ? AND `playlistId` = ?";
      }
    };
    // Each anonymous SharedSQLiteStatement below only supplies its SQL text; binding happens in
    // the method that acquires it.
    this.__preparedStmtOfUpdateGroupOrder = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches on the groupe text alone, so every user's and playlist's rows with that group
        // name get the same order value.
        return "UPDATE chaines_tv SET group_order = ? WHERE groupe = ?";
      }
    };
    this.__preparedStmtOfRenameGroup = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The first placeholder is the new name and the second the old one; renaming to a name
        // already in use merges both groups' rows under one name.
        return "UPDATE chaines_tv SET groupe = ? WHERE groupe = ?";
      }
    };
    this.__preparedStmtOfUpdateChannelCustomName = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // customName is placeholder 1; userId, playlistId and id follow.
        return "UPDATE chaines_tv SET customName = ? WHERE userId = ? AND playlistId = ? AND id = ?";
      }
    };
    this.__preparedStmtOfUpdateChannelHiddenState = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // isHidden is placeholder 1, written as 1 or 0 by the caller method.
        return "UPDATE chaines_tv SET isHidden = ? WHERE userId = ? AND playlistId = ? AND id = ?";
      }
    };
    this.__preparedStmtOfUpdateGroupHiddenState = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Targets groupId, the numeric group key, not the groupe name text.
        return "UPDATE chaines_tv SET isHidden = ? WHERE userId = ? AND playlistId = ? AND groupId = ?";
      }
    };
    this.__preparedStmtOfUpdateChannelDisplayOrder = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // displayOrder is placeholder 1, then the key triple.
        return "UPDATE chaines_tv SET displayOrder = ? WHERE userId = ? AND playlistId = ? AND id = ?";
      }
    };
    this.__preparedStmtOfClearCustomNamesForGroup = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Clears names with SQL NULL, so readers get null from getString afterwards.
        return "UPDATE chaines_tv SET customName = NULL WHERE userId = ? AND playlistId = ? AND groupId = ?";
      }
    };
    this.__preparedStmtOfResetDisplayOrderToOriginal = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Copies each row's own originalOrder; rows whose originalOrder is NULL end up with a NULL
        // displayOrder, which sorts first in the ascending listings.
        return "UPDATE chaines_tv SET displayOrder = originalOrder WHERE userId = ? AND playlistId = ? AND groupId = ?";
      }
    };
    this.__preparedStmtOfDeleteAllChannelsForPlaylist = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Deletes every channel of that user's playlist, hidden ones included.
        return "DELETE FROM chaines_tv WHERE userId = ? AND playlistId = ?";
      }
    };
  }

  /**
   * No type converters are needed: every field is bound and read as an integer, text or NULL.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * Removes every custom name in one group of a user's playlist; the single UPDATE runs inside its
   * own transaction.
   */
  @Override
  public void clearCustomNamesForGroup(final long userId, final long playlistId,
      final long groupId) {
    // Guard against running this blocking write inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // Acquires the shared compiled statement; the outer finally hands it back even if binding or
    // execution fails, which keeps it usable for the next call.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearCustomNamesForGroup.acquire();
    int _argIndex = 1;
    // Placeholders in WHERE order: userId, playlistId, groupId.
    _stmt.bindLong(_argIndex, userId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, playlistId);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, groupId);
    // Arguments are bound before the transaction starts; only the execution is inside it.
    try {
      __db.beginTransaction();
      try {
        // executeUpdateDelete returns the number of rows changed, which this method drops.
        _stmt.executeUpdateDelete();
        // Without this call, endTransaction would roll the update back.
        __db.setTransactionSuccessful();
      } finally {
        // Ends the transaction on every path, committing only if it was marked successful.
        __db.endTransaction();
      }
    } finally {
      // Returns the statement so the next call reuses the compiled form.
      __preparedStmtOfClearCustomNamesForGroup.release(_stmt);
    }
  }

  /**
   * Deletes the row whose id, userId and playlistId equal the entity's; with no matching row
   * nothing changes.
   */
  @Override
  public void delete(final ChaineTVEntity channel) {
    __db.assertNotSuspendingTransaction();
    // The delete runs in its own transaction even though it is a single statement.
    __db.beginTransaction();
    try {
      // handle binds the three key fields and runs the DELETE; its row count is not returned to
      // the caller.
      __deletionAdapterOfChaineTVEntity.handle(channel);
      __db.setTransactionSuccessful();
    } finally {
      // Rolls back unless setTransactionSuccessful was reached.
      __db.endTransaction();
    }
  }

  /**
   * Empties one user's playlist of channels with a single statement inside a transaction.
   */
  @Override
  public void deleteAllChannelsForPlaylist(final long userId, final long playlistId) {
    __db.assertNotSuspendingTransaction();
    // Shared DELETE statement, returned in the outer finally.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllChannelsForPlaylist.acquire();
    int _argIndex = 1;
    // userId then playlistId, matching the WHERE clause.
    _stmt.bindLong(_argIndex, userId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, playlistId);
    try {
      __db.beginTransaction();
      try {
        // Removes hidden and visible channels alike.
        _stmt.executeUpdateDelete();
        // Marks the delete for commit.
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      // Hands the statement back even after a failure.
      __preparedStmtOfDeleteAllChannelsForPlaylist.release(_stmt);
    }
  }

  /**
   * Deletes the listed channel ids from one user's playlist with a single statement built for the
   * list's size, in one transaction.
   */
  @Override
  public void deleteByIdsForPlaylist(final long userId, final long playlistId,
      final List<Integer> ids) {
    __db.assertNotSuspendingTransaction();
    // The SQL text depends on how many ids there are, so it is assembled per call instead of using
    // a shared statement.
    final StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append("DELETE FROM chaines_tv WHERE userId = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND playlistId = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND id IN (");
    // A null list still gets one placeholder so the SQL reads IN (?); binding NULL there makes id
    // IN (NULL) match nothing, so a null list deletes no rows.
    final int _inputSize = ids == null ? 1 : ids.size();
    // one bind placeholder per id
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    // For an empty list the placeholders add nothing and the clause becomes IN (), which SQLite
    // accepts and treats as matching no row.
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Compiled fresh each call. Example: three ids give DELETE ... AND id IN (?,?,?) with the ids
    // at positions 3, 4 and 5. The count of ids plus two must stay within SQLite's limit on bound
    // parameters.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    // userId and playlistId take positions 1 and 2.
    _stmt.bindLong(_argIndex, userId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, playlistId);
    // Ids start at position 3.
    _argIndex = 3;
    if (ids == null) {
      // Matches the single placeholder added for the null list.
      _stmt.bindNull(_argIndex);
    } else {
      for (Integer _item : ids) {
        // A null element binds SQL NULL, which never equals any id, so it deletes nothing.
        if (_item == null) {
          _stmt.bindNull(_argIndex);
        } else {
          // Each Integer is unboxed and widened to long.
          _stmt.bindLong(_argIndex, _item);
        }
        // Increments after every element, null or not, so positions stay in step with the
        // placeholders.
        _argIndex++;
      }
    }
    // The transaction begins after binding; a failure in executeUpdateDelete skips
    // setTransactionSuccessful and rolls back.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      // Commits or rolls back depending on whether the execution succeeded.
      __db.endTransaction();
    }
  }

  /**
   * Loads every row of chaines_tv for all users and playlists, hidden ones included, in no
   * specified order; on a large table the whole set sits in memory at once.
   */
  @Override
  public List<ChaineTVEntity> getAll() {
    final String _sql = "SELECT * FROM chaines_tv";
    // Zero arguments, so no binding follows.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Blocking-read guard, as everywhere else.
    __db.assertNotSuspendingTransaction();
    // Cursor over the whole table.
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // column indices, resolved by column name
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
      final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
      final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
      final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
      final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
      final int _cursorIndexOfTvArchive = CursorUtil.getColumnIndexOrThrow(_cursor, "tv_archive");
      final int _cursorIndexOfTvArchiveDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "tvArchiveDuration");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
      final int _cursorIndexOfDisplayOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "displayOrder");
      final int _cursorIndexOfOriginalOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "originalOrder");
      final int _cursorIndexOfCustomName = CursorUtil.getColumnIndexOrThrow(_cursor, "customName");
      final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "isHidden");
      final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
      final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
      final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
      final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
      // Sized to the full table's row count.
      final List<ChaineTVEntity> _result = new ArrayList<ChaineTVEntity>(_cursor.getCount());
      // An empty table gives an empty list.
      while (_cursor.moveToNext()) {
        final ChaineTVEntity _item;
        _item = new ChaineTVEntity();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.userId = _cursor.getLong(_cursorIndexOfUserId);
        _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        // NULL groupId kept as null.
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _item.groupId = null;
        } else {
          _item.groupId = _cursor.getLong(_cursorIndexOfGroupId);
        }
        _item.nom = _cursor.getString(_cursorIndexOfNom);
        _item.urlStream = _cursor.getString(_cursorIndexOfUrlStream);
        _item.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
        _item.tvgId = _cursor.getString(_cursorIndexOfTvgId);
        _item.setDateAjout(_cursor.getInt(_cursorIndexOfDateAjout));
        _item.setTvArchive(_cursor.getInt(_cursorIndexOfTvArchive));
        // NULL archive duration passed as null.
        if (_cursor.isNull(_cursorIndexOfTvArchiveDuration)) {
          _item.setTvArchiveDuration(null);
        } else {
          _item.setTvArchiveDuration(_cursor.getInt(_cursorIndexOfTvArchiveDuration));
        }
        _item.setCategoryId(_cursor.getString(_cursorIndexOfCategoryId));
        // NULL display order kept so callers can sort the same way SQL does.
        if (_cursor.isNull(_cursorIndexOfDisplayOrder)) {
          _item.displayOrder = null;
        } else {
          _item.displayOrder = _cursor.getInt(_cursorIndexOfDisplayOrder);
        }
        if (_cursor.isNull(_cursorIndexOfOriginalOrder)) {
          _item.originalOrder = null;
        } else {
          _item.originalOrder = _cursor.getInt(_cursorIndexOfOriginalOrder);
        }
        _item.setCustomName(_cursor.getString(_cursorIndexOfCustomName));
        // isHidden is an integer column; non-zero reads as true, and hidden rows are present in
        // this result.
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsHidden);
        _item.setHidden(_tmp != 0);
        _item.setIdGroupe(_cursor.getInt(_cursorIndexOfIdGroupe));
        _item.groupe = _cursor.getString(_cursorIndexOfGroupe);
        final int _tmp_1;
        // Favorite flag uses the same non-zero rule.
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsFavorite);
        _item.setFavorite(_tmp_1 != 0);
        _item.setGroupOrder(_cursor.getInt(_cursorIndexOfGroupOrder));
        // Appended in cursor order.
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cursor closed and query released on every path.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every row whose groupe text equals the argument exactly, across all users and
   * playlists, hidden ones included, unsorted.
   */
  @Override
  public List<ChaineTVEntity> getAllByGroup(final String groupe) {
    // Plain equality, no wildcards; a NULL groupe never matches.
    final String _sql = "SELECT * FROM chaines_tv WHERE groupe = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The group name fills the only placeholder.
    _statement.bindString(_argIndex, groupe);
    // Blocking-read guard.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // column indices, resolved by column name
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
      final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
      final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
      final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
      final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
      final int _cursorIndexOfTvArchive = CursorUtil.getColumnIndexOrThrow(_cursor, "tv_archive");
      final int _cursorIndexOfTvArchiveDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "tvArchiveDuration");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
      final int _cursorIndexOfDisplayOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "displayOrder");
      final int _cursorIndexOfOriginalOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "originalOrder");
      final int _cursorIndexOfCustomName = CursorUtil.getColumnIndexOrThrow(_cursor, "customName");
      final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "isHidden");
      final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
      final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
      final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
      final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
      // One entry per matching row.
      final List<ChaineTVEntity> _result = new ArrayList<ChaineTVEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ChaineTVEntity _item;
        _item = new ChaineTVEntity();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.userId = _cursor.getLong(_cursorIndexOfUserId);
        _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        // NULL groupId stays null.
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _item.groupId = null;
        } else {
          _item.groupId = _cursor.getLong(_cursorIndexOfGroupId);
        }
        _item.nom = _cursor.getString(_cursorIndexOfNom);
        _item.urlStream = _cursor.getString(_cursorIndexOfUrlStream);
        _item.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
        _item.tvgId = _cursor.getString(_cursorIndexOfTvgId);
        _item.setDateAjout(_cursor.getInt(_cursorIndexOfDateAjout));
        _item.setTvArchive(_cursor.getInt(_cursorIndexOfTvArchive));
        // NULL archive duration stays null.
        if (_cursor.isNull(_cursorIndexOfTvArchiveDuration)) {
          _item.setTvArchiveDuration(null);
        } else {
          _item.setTvArchiveDuration(_cursor.getInt(_cursorIndexOfTvArchiveDuration));
        }
        _item.setCategoryId(_cursor.getString(_cursorIndexOfCategoryId));
        if (_cursor.isNull(_cursorIndexOfDisplayOrder)) {
          _item.displayOrder = null;
        } else {
          _item.displayOrder = _cursor.getInt(_cursorIndexOfDisplayOrder);
        }
        if (_cursor.isNull(_cursorIndexOfOriginalOrder)) {
          _item.originalOrder = null;
        } else {
          _item.originalOrder = _cursor.getInt(_cursorIndexOfOriginalOrder);
        }
        _item.setCustomName(_cursor.getString(_cursorIndexOfCustomName));
        final int _tmp;
        // Hidden rows are returned and marked true.
        _tmp = _cursor.getInt(_cursorIndexOfIsHidden);
        _item.setHidden(_tmp != 0);
        _item.setIdGroupe(_cursor.getInt(_cursorIndexOfIdGroupe));
        _item.groupe = _cursor.getString(_cursorIndexOfGroupe);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsFavorite);
        // Non-zero favorite flag becomes true.
        _item.setFavorite(_tmp_1 != 0);
        _item.setGroupOrder(_cursor.getInt(_cursorIndexOfGroupOrder));
        // Order is whatever the cursor produced.
        _result.add(_item);
      }
      return _result;
    } finally {
      // Releases cursor and query.
      _cursor.close();
      _statement.release();
    }
  }

    /**
     * Same full-table read as getAll, run through CursorQueries.query instead of DBUtil.query;
     * each column goes through a typed temporary before landing on the entity.
     */
    @Override
    public List<ChaineTVEntity> getAllChannels() {
        final String _sql = "SELECT * FROM chaines_tv";
        // Pooled query with no arguments.
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 0);
        // Blocking-read guard.
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = CursorQueries.query(__db, _statement, false);
        try {
            // Name-based column lookup; throws if the table lacks one of these columns.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
            final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
            final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
            final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
            final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
            final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
            final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
            final int _cursorIndexOfTvArchive = CursorUtil.getColumnIndexOrThrow(_cursor, "tv_archive");
            final int _cursorIndexOfTvArchiveDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "tvArchiveDuration");
            final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
            final int _cursorIndexOfDisplayOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "displayOrder");
            final int _cursorIndexOfOriginalOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "originalOrder");
            final int _cursorIndexOfCustomName = CursorUtil.getColumnIndexOrThrow(_cursor, "customName");
            final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "isHidden");
            final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
            final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
            final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
            final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
            // Sized to the table's row count.
            final List<ChaineTVEntity> _result = new ArrayList<ChaineTVEntity>(_cursor.getCount());
            // Empty table gives an empty list.
            while (_cursor.moveToNext()) {
                final ChaineTVEntity _item;
                _item = new ChaineTVEntity();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.id = _tmpId;
                final long _tmpUserId;
                _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
                _item.userId = _tmpUserId;
                final long _tmpPlaylistId;
                _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId);
                _item.playlistId = _tmpPlaylistId;
                final Long _tmpGroupId;
                // NULL groupId becomes a null Long rather than 0.
                if (_cursor.isNull(_cursorIndexOfGroupId)) {
                    _tmpGroupId = null;
                } else {
                    _tmpGroupId = _cursor.getLong(_cursorIndexOfGroupId);
                }
                _item.groupId = _tmpGroupId;
                final String _tmpNom;
                _tmpNom = _cursor.getString(_cursorIndexOfNom);
                _item.nom = _tmpNom;
                final String _tmpUrlStream;
                _tmpUrlStream = _cursor.getString(_cursorIndexOfUrlStream);
                _item.urlStream = _tmpUrlStream;
                final String _tmpLogoUrl;
                _tmpLogoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
                _item.logoUrl = _tmpLogoUrl;
                final String _tmpTvgId;
                _tmpTvgId = _cursor.getString(_cursorIndexOfTvgId);
                _item.tvgId = _tmpTvgId;
                final int _tmpDateAjout;
                _tmpDateAjout = _cursor.getInt(_cursorIndexOfDateAjout);
                _item.setDateAjout(_tmpDateAjout);
                final int _tmpTvArchive;
                _tmpTvArchive = _cursor.getInt(_cursorIndexOfTvArchive);
                _item.setTvArchive(_tmpTvArchive);
                final Integer _tmpTvArchiveDuration;
                // Archive duration kept nullable.
                if (_cursor.isNull(_cursorIndexOfTvArchiveDuration)) {
                    _tmpTvArchiveDuration = null;
                } else {
                    _tmpTvArchiveDuration = _cursor.getInt(_cursorIndexOfTvArchiveDuration);
                }
                _item.setTvArchiveDuration(_tmpTvArchiveDuration);
                final String _tmpCategoryId;
                _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId);
                _item.setCategoryId(_tmpCategoryId);
                final Integer _tmpDisplayOrder;
                // displayOrder kept nullable.
                if (_cursor.isNull(_cursorIndexOfDisplayOrder)) {
                    _tmpDisplayOrder = null;
                } else {
                    _tmpDisplayOrder = _cursor.getInt(_cursorIndexOfDisplayOrder);
                }
                _item.displayOrder = _tmpDisplayOrder;
                final Integer _tmpOriginalOrder;
                // originalOrder kept nullable.
                if (_cursor.isNull(_cursorIndexOfOriginalOrder)) {
                    _tmpOriginalOrder = null;
                } else {
                    _tmpOriginalOrder = _cursor.getInt(_cursorIndexOfOriginalOrder);
                }
                _item.originalOrder = _tmpOriginalOrder;
                final String _tmpCustomName;
                _tmpCustomName = _cursor.getString(_cursorIndexOfCustomName);
                _item.setCustomName(_tmpCustomName);
                final boolean _tmpIsHidden;
                final int _tmp;
                // Stored as integer; non-zero is hidden.
                _tmp = _cursor.getInt(_cursorIndexOfIsHidden);
                _tmpIsHidden = _tmp != 0;
                _item.setHidden(_tmpIsHidden);
                final int _tmpNewIdGroupe;
                _tmpNewIdGroupe = _cursor.getInt(_cursorIndexOfIdGroupe);
                _item.setIdGroupe(_tmpNewIdGroupe);
                final String _tmpGroupe;
                _tmpGroupe = _cursor.getString(_cursorIndexOfGroupe);
                _item.groupe = _tmpGroupe;
                final boolean _tmpIsFavorite;
                final int _tmp_1;
                // Stored as integer; non-zero is favorite.
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsFavorite);
                _tmpIsFavorite = _tmp_1 != 0;
                _item.setFavorite(_tmpIsFavorite);
                final int _tmpGroupOrder;
                _tmpGroupOrder = _cursor.getInt(_cursorIndexOfGroupOrder);
                _item.setGroupOrder(_tmpGroupOrder);
                // Entities are appended in cursor order.
                _result.add(_item);
            }
            return _result;
        } finally {
            // Cleanup on every path.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Visible channels of one user's playlist in display order: displayOrder first, then
     * originalOrder as a tie-breaker, then nom.
     */
    @Override
    public List<ChaineTVEntity> getAllChannelsForPlaylist(final long userId, final long playlistId) {
        // In ascending order SQLite puts NULLs first, so channels without a displayOrder come
        // before ordered ones. Example: displayOrder values NULL, 0, 1 put the NULL row first, and
        // two rows both at 3 are split by originalOrder, then by name.
        final String _sql = "SELECT * FROM chaines_tv WHERE userId = ? AND playlistId = ? AND isHidden = 0 ORDER BY displayOrder ASC, originalOrder ASC, nom ASC";
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 2);
        // Positions are bound directly, user first and playlist second, as in the WHERE clause.
        _statement.bindLong(1, userId);
        _statement.bindLong(2, playlistId);
        // Blocking-read guard.
        __db.assertNotSuspendingTransaction();
        // Same query helper as getAllChannels.
        final Cursor _cursor = CursorQueries.query(__db, _statement, false);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
            final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
            final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
            final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
            final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
            final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
            final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
            final int _cursorIndexOfTvArchive = CursorUtil.getColumnIndexOrThrow(_cursor, "tv_archive");
            final int _cursorIndexOfTvArchiveDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "tvArchiveDuration");
            final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
            final int _cursorIndexOfDisplayOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "displayOrder");
            final int _cursorIndexOfOriginalOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "originalOrder");
            final int _cursorIndexOfCustomName = CursorUtil.getColumnIndexOrThrow(_cursor, "customName");
            final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "isHidden");
            final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
            final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
            final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
            final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
            // Full playlist, no paging.
            final List<ChaineTVEntity> _result = new ArrayList<ChaineTVEntity>(_cursor.getCount());
            // Rows come already sorted; the loop keeps that order.
            while (_cursor.moveToNext()) {
                final ChaineTVEntity _item;
                _item = new ChaineTVEntity();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.id = _tmpId;
                final long _tmpUserId;
                _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
                _item.userId = _tmpUserId;
                final long _tmpPlaylistId;
                _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId);
                _item.playlistId = _tmpPlaylistId;
                final Long _tmpGroupId;
                // NULL groupId stays null.
                if (_cursor.isNull(_cursorIndexOfGroupId)) {
                    _tmpGroupId = null;
                } else {
                    _tmpGroupId = _cursor.getLong(_cursorIndexOfGroupId);
                }
                _item.groupId = _tmpGroupId;
                final String _tmpNom;
                _tmpNom = _cursor.getString(_cursorIndexOfNom);
                _item.nom = _tmpNom;
                final String _tmpUrlStream;
                _tmpUrlStream = _cursor.getString(_cursorIndexOfUrlStream);
                _item.urlStream = _tmpUrlStream;
                final String _tmpLogoUrl;
                _tmpLogoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
                _item.logoUrl = _tmpLogoUrl;
                final String _tmpTvgId;
                _tmpTvgId = _cursor.getString(_cursorIndexOfTvgId);
                _item.tvgId = _tmpTvgId;
                final int _tmpDateAjout;
                _tmpDateAjout = _cursor.getInt(_cursorIndexOfDateAjout);
                _item.setDateAjout(_tmpDateAjout);
                final int _tmpTvArchive;
                _tmpTvArchive = _cursor.getInt(_cursorIndexOfTvArchive);
                _item.setTvArchive(_tmpTvArchive);
                final Integer _tmpTvArchiveDuration;
                // NULL archive duration stays null.
                if (_cursor.isNull(_cursorIndexOfTvArchiveDuration)) {
                    _tmpTvArchiveDuration = null;
                } else {
                    _tmpTvArchiveDuration = _cursor.getInt(_cursorIndexOfTvArchiveDuration);
                }
                _item.setTvArchiveDuration(_tmpTvArchiveDuration);
                final String _tmpCategoryId;
                _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId);
                _item.setCategoryId(_tmpCategoryId);
                final Integer _tmpDisplayOrder;
                // A NULL displayOrder here belongs to a row that sorted ahead of the numbered
                // ones.
                if (_cursor.isNull(_cursorIndexOfDisplayOrder)) {
                    _tmpDisplayOrder = null;
                } else {
                    _tmpDisplayOrder = _cursor.getInt(_cursorIndexOfDisplayOrder);
                }
                _item.displayOrder = _tmpDisplayOrder;
                final Integer _tmpOriginalOrder;
                if (_cursor.isNull(_cursorIndexOfOriginalOrder)) {
                    _tmpOriginalOrder = null;
                } else {
                    _tmpOriginalOrder = _cursor.getInt(_cursorIndexOfOriginalOrder);
                }
                _item.originalOrder = _tmpOriginalOrder;
                final String _tmpCustomName;
                _tmpCustomName = _cursor.getString(_cursorIndexOfCustomName);
                _item.setCustomName(_tmpCustomName);
                final boolean _tmpIsHidden;
                final int _tmp;
                // Always false in practice, since the WHERE clause keeps only visible rows.
                _tmp = _cursor.getInt(_cursorIndexOfIsHidden);
                _tmpIsHidden = _tmp != 0;
                _item.setHidden(_tmpIsHidden);
                final int _tmpNewIdGroupe;
                _tmpNewIdGroupe = _cursor.getInt(_cursorIndexOfIdGroupe);
                _item.setIdGroupe(_tmpNewIdGroupe);
                final String _tmpGroupe;
                _tmpGroupe = _cursor.getString(_cursorIndexOfGroupe);
                _item.groupe = _tmpGroupe;
                final boolean _tmpIsFavorite;
                final int _tmp_1;
                // Favorite flag, non-zero is true.
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsFavorite);
                _tmpIsFavorite = _tmp_1 != 0;
                _item.setFavorite(_tmpIsFavorite);
                final int _tmpGroupOrder;
                _tmpGroupOrder = _cursor.getInt(_cursorIndexOfGroupOrder);
                _item.setGroupOrder(_tmpGroupOrder);
                // Appended in display order.
                _result.add(_item);
            }
            return _result;
        } finally {
            // Releases cursor and query.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Same ordering as getAllChannelsForPlaylist but without the isHidden filter, so hidden
     * channels appear among the rest with their isHidden field set to true.
     */
    @Override
    public List<ChaineTVEntity> getAllChannelsForPlaylistIncludingHidden(final long userId,
            final long playlistId) {
        // Hidden rows keep their place in the displayOrder, originalOrder, nom sort instead of
        // being moved to the end.
        final String _sql = "SELECT * FROM chaines_tv WHERE userId = ? AND playlistId = ? ORDER BY displayOrder ASC, originalOrder ASC, nom ASC";
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 2);
        // userId then playlistId.
        _statement.bindLong(1, userId);
        _statement.bindLong(2, playlistId);
        // Blocking-read guard.
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = CursorQueries.query(__db, _statement, false);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
            final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
            final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
            final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
            final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
            final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
            final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
            final int _cursorIndexOfTvArchive = CursorUtil.getColumnIndexOrThrow(_cursor, "tv_archive");
            final int _cursorIndexOfTvArchiveDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "tvArchiveDuration");
            final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
            final int _cursorIndexOfDisplayOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "displayOrder");
            final int _cursorIndexOfOriginalOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "originalOrder");
            final int _cursorIndexOfCustomName = CursorUtil.getColumnIndexOrThrow(_cursor, "customName");
            final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "isHidden");
            final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
            final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
            final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
            final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
            // Whole playlist, hidden rows included.
            final List<ChaineTVEntity> _result = new ArrayList<ChaineTVEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final ChaineTVEntity _item;
                _item = new ChaineTVEntity();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.id = _tmpId;
                final long _tmpUserId;
                _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
                _item.userId = _tmpUserId;
                final long _tmpPlaylistId;
                _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId);
                _item.playlistId = _tmpPlaylistId;
                final Long _tmpGroupId;
                // NULL groupId stays null.
                if (_cursor.isNull(_cursorIndexOfGroupId)) {
                    _tmpGroupId = null;
                } else {
                    _tmpGroupId = _cursor.getLong(_cursorIndexOfGroupId);
                }
                _item.groupId = _tmpGroupId;
                final String _tmpNom;
                _tmpNom = _cursor.getString(_cursorIndexOfNom);
                _item.nom = _tmpNom;
                final String _tmpUrlStream;
                _tmpUrlStream = _cursor.getString(_cursorIndexOfUrlStream);
                _item.urlStream = _tmpUrlStream;
                final String _tmpLogoUrl;
                _tmpLogoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
                _item.logoUrl = _tmpLogoUrl;
                final String _tmpTvgId;
                _tmpTvgId = _cursor.getString(_cursorIndexOfTvgId);
                _item.tvgId = _tmpTvgId;
                final int _tmpDateAjout;
                _tmpDateAjout = _cursor.getInt(_cursorIndexOfDateAjout);
                _item.setDateAjout(_tmpDateAjout);
                final int _tmpTvArchive;
                _tmpTvArchive = _cursor.getInt(_cursorIndexOfTvArchive);
                _item.setTvArchive(_tmpTvArchive);
                final Integer _tmpTvArchiveDuration;
                // NULL archive duration stays null.
                if (_cursor.isNull(_cursorIndexOfTvArchiveDuration)) {
                    _tmpTvArchiveDuration = null;
                } else {
                    _tmpTvArchiveDuration = _cursor.getInt(_cursorIndexOfTvArchiveDuration);
                }
                _item.setTvArchiveDuration(_tmpTvArchiveDuration);
                final String _tmpCategoryId;
                _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId);
                _item.setCategoryId(_tmpCategoryId);
                final Integer _tmpDisplayOrder;
                if (_cursor.isNull(_cursorIndexOfDisplayOrder)) {
                    _tmpDisplayOrder = null;
                } else {
                    _tmpDisplayOrder = _cursor.getInt(_cursorIndexOfDisplayOrder);
                }
                _item.displayOrder = _tmpDisplayOrder;
                final Integer _tmpOriginalOrder;
                if (_cursor.isNull(_cursorIndexOfOriginalOrder)) {
                    _tmpOriginalOrder = null;
                } else {
                    _tmpOriginalOrder = _cursor.getInt(_cursorIndexOfOriginalOrder);
                }
                _item.originalOrder = _tmpOriginalOrder;
                final String _tmpCustomName;
                _tmpCustomName = _cursor.getString(_cursorIndexOfCustomName);
                _item.setCustomName(_tmpCustomName);
                final boolean _tmpIsHidden;
                final int _tmp;
                // Here isHidden varies from row to row, so this conversion decides what the caller
                // sees.
                _tmp = _cursor.getInt(_cursorIndexOfIsHidden);
                _tmpIsHidden = _tmp != 0;
                _item.setHidden(_tmpIsHidden);
                final int _tmpNewIdGroupe;
                _tmpNewIdGroupe = _cursor.getInt(_cursorIndexOfIdGroupe);
                _item.setIdGroupe(_tmpNewIdGroupe);
                final String _tmpGroupe;
                _tmpGroupe = _cursor.getString(_cursorIndexOfGroupe);
                _item.groupe = _tmpGroupe;
                final boolean _tmpIsFavorite;
                final int _tmp_1;
                // Non-zero favorite flag is true.
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsFavorite);
                _tmpIsFavorite = _tmp_1 != 0;
                _item.setFavorite(_tmpIsFavorite);
                final int _tmpGroupOrder;
                _tmpGroupOrder = _cursor.getInt(_cursorIndexOfGroupOrder);
                _item.setGroupOrder(_tmpGroupOrder);
                // Kept in display order.
                _result.add(_item);
            }
            return _result;
        } finally {
            // Cleanup on every path.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Observable form of getAllChannelsForPlaylist: returns at once, and the Callable below runs
     * the same query each time the invalidation tracker reports a change to chaines_tv.
     */
    @Override
    public androidx.lifecycle.LiveData getAllChannelsForPlaylistLiveData(final long userId,
            final long playlistId) {
        // Same filter and ordering as the blocking version, so both show the same list.
        final String _sql = "SELECT * FROM chaines_tv WHERE userId = ? AND playlistId = ? AND isHidden = 0 ORDER BY displayOrder ASC, originalOrder ASC, nom ASC";
        // The pooled query is held by the Callable for as long as it lives, not released at the
        // end of this method.
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 2);
        // Arguments are bound once here, so every re-run uses the userId and playlistId given to
        // this call.
        _statement.bindLong(1, userId);
        _statement.bindLong(2, playlistId);
        // Only chaines_tv is observed; writes to other tables do not trigger a refresh.
        return __db.getInvalidationTracker().createLiveData(new String[]{"chaines_tv"}, new Callable<List<ChaineTVEntity>>() {
            @Override
            public List<ChaineTVEntity> call() throws Exception {
                // The database is reached through the outer instance's __db field. Unlike the
                // blocking methods, this path does not call assertNotSuspendingTransaction.
                final Cursor _cursor = CursorQueries.query(__db, _statement, false);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
                    final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
                    final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
                    final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
                    final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
                    final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
                    final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
                    final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
                    final int _cursorIndexOfTvArchive = CursorUtil.getColumnIndexOrThrow(_cursor, "tv_archive");
                    final int _cursorIndexOfTvArchiveDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "tvArchiveDuration");
                    final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
                    final int _cursorIndexOfDisplayOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "displayOrder");
                    final int _cursorIndexOfOriginalOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "originalOrder");
                    final int _cursorIndexOfCustomName = CursorUtil.getColumnIndexOrThrow(_cursor, "customName");
                    final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "isHidden");
                    final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
                    final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
                    final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
                    final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
                    // A fresh list is built on every run, so earlier emissions are not changed.
                    final List<ChaineTVEntity> _result = new ArrayList<ChaineTVEntity>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final ChaineTVEntity _item;
                        _item = new ChaineTVEntity();
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        _item.id = _tmpId;
                        final long _tmpUserId;
                        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
                        _item.userId = _tmpUserId;
                        final long _tmpPlaylistId;
                        _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId);
                        _item.playlistId = _tmpPlaylistId;
                        final Long _tmpGroupId;
                        // NULL groupId stays null.
                        if (_cursor.isNull(_cursorIndexOfGroupId)) {
                            _tmpGroupId = null;
                        } else {
                            _tmpGroupId = _cursor.getLong(_cursorIndexOfGroupId);
                        }
                        _item.groupId = _tmpGroupId;
                        final String _tmpNom;
                        _tmpNom = _cursor.getString(_cursorIndexOfNom);
                        _item.nom = _tmpNom;
                        final String _tmpUrlStream;
                        _tmpUrlStream = _cursor.getString(_cursorIndexOfUrlStream);
                        _item.urlStream = _tmpUrlStream;
                        final String _tmpLogoUrl;
                        _tmpLogoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
                        _item.logoUrl = _tmpLogoUrl;
                        final String _tmpTvgId;
                        _tmpTvgId = _cursor.getString(_cursorIndexOfTvgId);
                        _item.tvgId = _tmpTvgId;
                        final int _tmpDateAjout;
                        _tmpDateAjout = _cursor.getInt(_cursorIndexOfDateAjout);
                        _item.setDateAjout(_tmpDateAjout);
                        final int _tmpTvArchive;
                        _tmpTvArchive = _cursor.getInt(_cursorIndexOfTvArchive);
                        _item.setTvArchive(_tmpTvArchive);
                        final Integer _tmpTvArchiveDuration;
                        // NULL archive duration stays null.
                        if (_cursor.isNull(_cursorIndexOfTvArchiveDuration)) {
                            _tmpTvArchiveDuration = null;
                        } else {
                            _tmpTvArchiveDuration = _cursor.getInt(_cursorIndexOfTvArchiveDuration);
                        }
                        _item.setTvArchiveDuration(_tmpTvArchiveDuration);
                        final String _tmpCategoryId;
                        _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId);
                        _item.setCategoryId(_tmpCategoryId);
                        final Integer _tmpDisplayOrder;
                        // NULL display order kept.
                        if (_cursor.isNull(_cursorIndexOfDisplayOrder)) {
                            _tmpDisplayOrder = null;
                        } else {
                            _tmpDisplayOrder = _cursor.getInt(_cursorIndexOfDisplayOrder);
                        }
                        _item.displayOrder = _tmpDisplayOrder;
                        final Integer _tmpOriginalOrder;
                        if (_cursor.isNull(_cursorIndexOfOriginalOrder)) {
                            _tmpOriginalOrder = null;
                        } else {
                            _tmpOriginalOrder = _cursor.getInt(_cursorIndexOfOriginalOrder);
                        }
                        _item.originalOrder = _tmpOriginalOrder;
                        final String _tmpCustomName;
                        _tmpCustomName = _cursor.getString(_cursorIndexOfCustomName);
                        _item.setCustomName(_tmpCustomName);
                        final boolean _tmpIsHidden;
                        final int _tmp;
                        // Visible rows only, so this reads 0.
                        _tmp = _cursor.getInt(_cursorIndexOfIsHidden);
                        _tmpIsHidden = _tmp != 0;
                        _item.setHidden(_tmpIsHidden);
                        final int _tmpNewIdGroupe;
                        _tmpNewIdGroupe = _cursor.getInt(_cursorIndexOfIdGroupe);
                        _item.setIdGroupe(_tmpNewIdGroupe);
                        final String _tmpGroupe;
                        _tmpGroupe = _cursor.getString(_cursorIndexOfGroupe);
                        _item.groupe = _tmpGroupe;
                        final boolean _tmpIsFavorite;
                        final int _tmp_1;
                        // Non-zero favorite flag is true.
                        _tmp_1 = _cursor.getInt(_cursorIndexOfIsFavorite);
                        _tmpIsFavorite = _tmp_1 != 0;
                        _item.setFavorite(_tmpIsFavorite);
                        final int _tmpGroupOrder;
                        _tmpGroupOrder = _cursor.getInt(_cursorIndexOfGroupOrder);
                        _item.setGroupOrder(_tmpGroupOrder);
                        // Each run re-creates every entity from the cursor.
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Only the cursor is closed after each run; the bound query stays alive for
                    // the next one.
                    _cursor.close();
                }
            }

            // Releases the pooled query once the Callable is finalized, since every run shares
            // that one query.
            @Override
            public void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Every row flagged as favorite, across all users and playlists, hidden ones included, in no
     * set order.
     */
    @Override
    public List<ChaineTVEntity> getAllFavorites() {
        // Selects only the stored value 1; the adapters in this class always write 1 or 0 for this
        // flag.
        final String _sql = "SELECT * FROM chaines_tv WHERE isFavorite = 1";
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 0);
        // Blocking-read guard.
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = CursorQueries.query(__db, _statement, false);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
            final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
            final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
            final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
            final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
            final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
            final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
            final int _cursorIndexOfTvArchive = CursorUtil.getColumnIndexOrThrow(_cursor, "tv_archive");
            final int _cursorIndexOfTvArchiveDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "tvArchiveDuration");
            final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
            final int _cursorIndexOfDisplayOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "displayOrder");
            final int _cursorIndexOfOriginalOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "originalOrder");
            final int _cursorIndexOfCustomName = CursorUtil.getColumnIndexOrThrow(_cursor, "customName");
            final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "isHidden");
            final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
            final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
            final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
            final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
            // One entry per favorite row.
            final List<ChaineTVEntity> _result = new ArrayList<ChaineTVEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final ChaineTVEntity _item;
                _item = new ChaineTVEntity();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.id = _tmpId;
                final long _tmpUserId;
                _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
                _item.userId = _tmpUserId;
                final long _tmpPlaylistId;
                _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId);
                _item.playlistId = _tmpPlaylistId;
                final Long _tmpGroupId;
                // NULL groupId stays null.
                if (_cursor.isNull(_cursorIndexOfGroupId)) {
                    _tmpGroupId = null;
                } else {
                    _tmpGroupId = _cursor.getLong(_cursorIndexOfGroupId);
                }
                _item.groupId = _tmpGroupId;
                final String _tmpNom;
                _tmpNom = _cursor.getString(_cursorIndexOfNom);
                _item.nom = _tmpNom;
                final String _tmpUrlStream;
                _tmpUrlStream = _cursor.getString(_cursorIndexOfUrlStream);
                _item.urlStream = _tmpUrlStream;
                final String _tmpLogoUrl;
                _tmpLogoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
                _item.logoUrl = _tmpLogoUrl;
                final String _tmpTvgId;
                _tmpTvgId = _cursor.getString(_cursorIndexOfTvgId);
                _item.tvgId = _tmpTvgId;
                final int _tmpDateAjout;
                _tmpDateAjout = _cursor.getInt(_cursorIndexOfDateAjout);
                _item.setDateAjout(_tmpDateAjout);
                final int _tmpTvArchive;
                _tmpTvArchive = _cursor.getInt(_cursorIndexOfTvArchive);
                _item.setTvArchive(_tmpTvArchive);
                final Integer _tmpTvArchiveDuration;
                // NULL archive duration stays null.
                if (_cursor.isNull(_cursorIndexOfTvArchiveDuration)) {
                    _tmpTvArchiveDuration = null;
                } else {
                    _tmpTvArchiveDuration = _cursor.getInt(_cursorIndexOfTvArchiveDuration);
                }
                _item.setTvArchiveDuration(_tmpTvArchiveDuration);
                final String _tmpCategoryId;
                _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId);
                _item.setCategoryId(_tmpCategoryId);
                final Integer _tmpDisplayOrder;
                if (_cursor.isNull(_cursorIndexOfDisplayOrder)) {
                    _tmpDisplayOrder = null;
                } else {
                    _tmpDisplayOrder = _cursor.getInt(_cursorIndexOfDisplayOrder);
                }
                _item.displayOrder = _tmpDisplayOrder;
                final Integer _tmpOriginalOrder;
                if (_cursor.isNull(_cursorIndexOfOriginalOrder)) {
                    _tmpOriginalOrder = null;
                } else {
                    _tmpOriginalOrder = _cursor.getInt(_cursorIndexOfOriginalOrder);
                }
                _item.originalOrder = _tmpOriginalOrder;
                final String _tmpCustomName;
                _tmpCustomName = _cursor.getString(_cursorIndexOfCustomName);
                _item.setCustomName(_tmpCustomName);
                final boolean _tmpIsHidden;
                final int _tmp;
                // Hidden favorites are returned with this flag true.
                _tmp = _cursor.getInt(_cursorIndexOfIsHidden);
                _tmpIsHidden = _tmp != 0;
                _item.setHidden(_tmpIsHidden);
                final int _tmpNewIdGroupe;
                _tmpNewIdGroupe = _cursor.getInt(_cursorIndexOfIdGroupe);
                _item.setIdGroupe(_tmpNewIdGroupe);
                final String _tmpGroupe;
                _tmpGroupe = _cursor.getString(_cursorIndexOfGroupe);
                _item.groupe = _tmpGroupe;
                final boolean _tmpIsFavorite;
                final int _tmp_1;
                // Always 1 here under the WHERE clause, so setFavorite receives true.
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsFavorite);
                _tmpIsFavorite = _tmp_1 != 0;
                _item.setFavorite(_tmpIsFavorite);
                final int _tmpGroupOrder;
                _tmpGroupOrder = _cursor.getInt(_cursorIndexOfGroupOrder);
                _item.setGroupOrder(_tmpGroupOrder);
                // Appended in cursor order.
                _result.add(_item);
            }
            return _result;
        } finally {
            // Cleanup on every path.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * For each distinct groupe text, the largest idGroupe among its rows, over the whole table.
     */
    @Override
    public List<GroupIdCount> getAllGroupMaxIds() {
        // GROUP BY groupe yields one row per name; rows whose groupe is NULL form a group of their
        // own.
        final String _sql = "SELECT groupe, MAX(idGroupe) as maxId FROM chaines_tv GROUP BY groupe";
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = CursorQueries.query(__db, _statement, false);
        try {
            // One tuple per group name.
            final List<GroupIdCount> _result = new ArrayList<GroupIdCount>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final GroupIdCount _item;
                _item = new GroupIdCount();
                // Position 0 is groupe and position 1 the maxId alias, matching the SELECT order.
                _item.groupe = _cursor.getString(0);
                // MAX yields NULL only when every idGroupe in the group is NULL; otherwise it is
                // the group's highest value.
                _item.maxId = _cursor.getInt(1);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Cursor closed and query released.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Every id in the table, in unspecified order; NULL ids come back as null entries rather than
     * being skipped.
     */
    @Override
    public List<Integer> getAllIds() {
        // Reads a single column, so no entity is built.
        final String _sql = "SELECT id FROM chaines_tv";
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = CursorQueries.query(__db, _statement, false);
        try {
            // One Integer per row.
            final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Integer _item;
                // The isNull test lets a NULL id become a null list element instead of 0.
                if (_cursor.isNull(0)) {
                    _item = null;
                } else {
                    _item = _cursor.getInt(0);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            // Cleanup on every path.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Ids of one user's playlist, hidden channels included, read through
     * dbutil.DbQueryHelper.query.
     */
    @Override
    public List<Integer> getAllIdsForPlaylist(final long userId, final long playlistId) {
        final String _sql = "SELECT id FROM chaines_tv WHERE userId = ? AND playlistId = ?";
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        // userId then playlistId, in WHERE order.
        _statement.bindLong(_argIndex, userId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, playlistId);
        // Blocking-read guard.
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = dbutil.DbQueryHelper.query(__db, _statement, false);
        try {
            // One Integer per matching row.
            final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Integer _item;
                // NULL id becomes a null element.
                if (_cursor.isNull(0)) {
                    _item = null;
                } else {
                    _item = _cursor.getInt(0);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            // Releases cursor and query.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Every row's tvgId, one entry per row, so duplicates and nulls appear as stored; there is no
     * DISTINCT.
     */
    @Override
    public List<String> getAllTvgIds() {
        final String _sql = "SELECT tvgId FROM chaines_tv";
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        // Same helper as getAllIdsForPlaylist.
        final Cursor _cursor = dbutil.DbQueryHelper.query(__db, _statement, false);
        try {
            final List<String> _result = new ArrayList<String>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final String _item;
                // getString returns null for a NULL tvgId, and that null is added to the list.
                _item = _cursor.getString(0);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Cleanup on every path.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Runs the same statement as getAllTvgIds and returns the same list shape.
     */
    @Override
    public List<String> getAllTvgIdsGlobal() {
        final String _sql = "SELECT tvgId FROM chaines_tv";
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = dbutil.DbQueryHelper.query(__db, _statement, false);
        try {
            // One String per row of the whole table.
            final List<String> _result = new ArrayList<String>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final String _item;
                // Null tvgIds pass through as null entries.
                _item = _cursor.getString(0);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Releases cursor and query.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Rows with this exact groupe text, across all users and playlists and hidden ones included,
     * sorted by id ascending.
     */
    @Override
    public List<ChaineTVEntity> getByGroup(final String groupe) {
        // ORDER BY id makes the order repeat from call to call for the same data.
        final String _sql = "SELECT * FROM chaines_tv WHERE groupe = ? ORDER BY id ASC";
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // The group name is the only argument.
        _statement.bindString(_argIndex, groupe);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = dbutil.DbQueryHelper.query(__db, _statement, false);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
            final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
            final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
            final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
            final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
            final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
            final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
            final int _cursorIndexOfTvArchive = CursorUtil.getColumnIndexOrThrow(_cursor, "tv_archive");
            final int _cursorIndexOfTvArchiveDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "tvArchiveDuration");
            final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
            final int _cursorIndexOfDisplayOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "displayOrder");
            final int _cursorIndexOfOriginalOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "originalOrder");
            final int _cursorIndexOfCustomName = CursorUtil.getColumnIndexOrThrow(_cursor, "customName");
            final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "isHidden");
            final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
            final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
            final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
            final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
            // One entity per matching row.
            final List<ChaineTVEntity> _result = new ArrayList<ChaineTVEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final ChaineTVEntity _item;
                _item = new ChaineTVEntity();
                _item.id = _cursor.getInt(_cursorIndexOfId);
                _item.userId = _cursor.getLong(_cursorIndexOfUserId);
                _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
                // NULL groupId stays null.
                if (_cursor.isNull(_cursorIndexOfGroupId)) {
                    _item.groupId = null;
                } else {
                    _item.groupId = _cursor.getLong(_cursorIndexOfGroupId);
                }
                _item.nom = _cursor.getString(_cursorIndexOfNom);
                _item.urlStream = _cursor.getString(_cursorIndexOfUrlStream);
                _item.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
                _item.tvgId = _cursor.getString(_cursorIndexOfTvgId);
                _item.setDateAjout(_cursor.getInt(_cursorIndexOfDateAjout));
                _item.setTvArchive(_cursor.getInt(_cursorIndexOfTvArchive));
                // NULL archive duration stays null.
                if (_cursor.isNull(_cursorIndexOfTvArchiveDuration)) {
                    _item.setTvArchiveDuration(null);
                } else {
                    _item.setTvArchiveDuration(_cursor.getInt(_cursorIndexOfTvArchiveDuration));
                }
                _item.setCategoryId(_cursor.getString(_cursorIndexOfCategoryId));
                if (_cursor.isNull(_cursorIndexOfDisplayOrder)) {
                    _item.displayOrder = null;
                } else {
                    _item.displayOrder = _cursor.getInt(_cursorIndexOfDisplayOrder);
                }
                if (_cursor.isNull(_cursorIndexOfOriginalOrder)) {
                    _item.originalOrder = null;
                } else {
                    _item.originalOrder = _cursor.getInt(_cursorIndexOfOriginalOrder);
                }
                _item.setCustomName(_cursor.getString(_cursorIndexOfCustomName));
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsHidden);
                // Hidden rows are present and marked true.
                _item.setHidden(_tmp != 0);
                _item.setIdGroupe(_cursor.getInt(_cursorIndexOfIdGroupe));
                _item.groupe = _cursor.getString(_cursorIndexOfGroupe);
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsFavorite);
                // Favorite flag, non-zero is true.
                _item.setFavorite(_tmp_1 != 0);
                _item.setGroupOrder(_cursor.getInt(_cursorIndexOfGroupOrder));
                // Kept in ascending id order.
                _result.add(_item);
            }
            return _result;
        } finally {
            // Cleanup on every path.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Rows whose groupe contains the argument anywhere, across users and playlists, hidden ones
     * included, unsorted.
     */
    @Override
    public List<ChaineTVEntity> getByGroupContaining(final String groupe) {
        // The argument is wrapped in % on both sides in SQL, so sport matches Sports HD and
        // eSport; wildcards typed by the caller still apply, and a NULL groupe never matches.
        final String _sql = "SELECT * FROM chaines_tv WHERE groupe LIKE '%' || ? || '%'";
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // The bare search text is bound; the wildcards come from the SQL.
        _statement.bindString(_argIndex, groupe);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = dbutil.DbQueryHelper.query(__db, _statement, false);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
            final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
            final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
            final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
            final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
            final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
            final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
            final int _cursorIndexOfTvArchive = CursorUtil.getColumnIndexOrThrow(_cursor, "tv_archive");
            final int _cursorIndexOfTvArchiveDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "tvArchiveDuration");
            final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
            final int _cursorIndexOfDisplayOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "displayOrder");
            final int _cursorIndexOfOriginalOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "originalOrder");
            final int _cursorIndexOfCustomName = CursorUtil.getColumnIndexOrThrow(_cursor, "customName");
            final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "isHidden");
            final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
            final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
            final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
            final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
            // Sized to the match count.
            final List<ChaineTVEntity> _result = new ArrayList<ChaineTVEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final ChaineTVEntity _item;
                _item = new ChaineTVEntity();
                _item.id = _cursor.getInt(_cursorIndexOfId);
                _item.userId = _cursor.getLong(_cursorIndexOfUserId);
                _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
                // NULL groupId stays null.
                if (_cursor.isNull(_cursorIndexOfGroupId)) {
                    _item.groupId = null;
                } else {
                    _item.groupId = _cursor.getLong(_cursorIndexOfGroupId);
                }
                _item.nom = _cursor.getString(_cursorIndexOfNom);
                _item.urlStream = _cursor.getString(_cursorIndexOfUrlStream);
                _item.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
                _item.tvgId = _cursor.getString(_cursorIndexOfTvgId);
                _item.setDateAjout(_cursor.getInt(_cursorIndexOfDateAjout));
                _item.setTvArchive(_cursor.getInt(_cursorIndexOfTvArchive));
                // NULL archive duration stays null.
                if (_cursor.isNull(_cursorIndexOfTvArchiveDuration)) {
                    _item.setTvArchiveDuration(null);
                } else {
                    _item.setTvArchiveDuration(_cursor.getInt(_cursorIndexOfTvArchiveDuration));
                }
                _item.setCategoryId(_cursor.getString(_cursorIndexOfCategoryId));
                if (_cursor.isNull(_cursorIndexOfDisplayOrder)) {
                    _item.displayOrder = null;
                } else {
                    _item.displayOrder = _cursor.getInt(_cursorIndexOfDisplayOrder);
                }
                if (_cursor.isNull(_cursorIndexOfOriginalOrder)) {
                    _item.originalOrder = null;
                } else {
                    _item.originalOrder = _cursor.getInt(_cursorIndexOfOriginalOrder);
                }
                _item.setCustomName(_cursor.getString(_cursorIndexOfCustomName));
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsHidden);
                // Hidden rows are returned with the flag set.
                _item.setHidden(_tmp != 0);
                _item.setIdGroupe(_cursor.getInt(_cursorIndexOfIdGroupe));
                _item.groupe = _cursor.getString(_cursorIndexOfGroupe);
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsFavorite);
                // Non-zero favorite flag is true.
                _item.setFavorite(_tmp_1 != 0);
                _item.setGroupOrder(_cursor.getInt(_cursorIndexOfGroupOrder));
                // Appended in cursor order.
                _result.add(_item);
            }
            return _result;
        } finally {
            // Releases cursor and query.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Exact match on both nom and groupe, across users and playlists and hidden or not; returns
     * the first matching row or null.
     */
    @Override
    public ChaineTVEntity getChaineByNomAndGroupe(final String nom, final String groupe) {
        // Both comparisons are plain equality; no LIMIT, so only the first cursor row is mapped.
        final String _sql = "SELECT * FROM chaines_tv WHERE nom = ? AND groupe = ?";
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        // nom binds to placeholder 1 and groupe to placeholder 2.
        _statement.bindString(_argIndex, nom);
        _argIndex = 2;
        _statement.bindString(_argIndex, groupe);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = dbutil.DbQueryHelper.query(__db, _statement, false);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
            final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
            final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
            final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
            final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
            final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
            final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
            final int _cursorIndexOfTvArchive = CursorUtil.getColumnIndexOrThrow(_cursor, "tv_archive");
            final int _cursorIndexOfTvArchiveDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "tvArchiveDuration");
            final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
            final int _cursorIndexOfDisplayOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "displayOrder");
            final int _cursorIndexOfOriginalOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "originalOrder");
            final int _cursorIndexOfCustomName = CursorUtil.getColumnIndexOrThrow(_cursor, "customName");
            final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "isHidden");
            final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
            final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
            final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
            final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
            final ChaineTVEntity _result;
            // Empty result gives null.
            if (_cursor.moveToFirst()) {
                _result = new ChaineTVEntity();
                _result.id = _cursor.getInt(_cursorIndexOfId);
                _result.userId = _cursor.getLong(_cursorIndexOfUserId);
                _result.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
                // NULL groupId stays null.
                if (_cursor.isNull(_cursorIndexOfGroupId)) {
                    _result.groupId = null;
                } else {
                    _result.groupId = _cursor.getLong(_cursorIndexOfGroupId);
                }
                _result.nom = _cursor.getString(_cursorIndexOfNom);
                _result.urlStream = _cursor.getString(_cursorIndexOfUrlStream);
                _result.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
                _result.tvgId = _cursor.getString(_cursorIndexOfTvgId);
                _result.setDateAjout(_cursor.getInt(_cursorIndexOfDateAjout));
                _result.setTvArchive(_cursor.getInt(_cursorIndexOfTvArchive));
                // NULL archive duration stays null.
                if (_cursor.isNull(_cursorIndexOfTvArchiveDuration)) {
                    _result.setTvArchiveDuration(null);
                } else {
                    _result.setTvArchiveDuration(_cursor.getInt(_cursorIndexOfTvArchiveDuration));
                }
                _result.setCategoryId(_cursor.getString(_cursorIndexOfCategoryId));
                if (_cursor.isNull(_cursorIndexOfDisplayOrder)) {
                    _result.displayOrder = null;
                } else {
                    _result.displayOrder = _cursor.getInt(_cursorIndexOfDisplayOrder);
                }
                if (_cursor.isNull(_cursorIndexOfOriginalOrder)) {
                    _result.originalOrder = null;
                } else {
                    _result.originalOrder = _cursor.getInt(_cursorIndexOfOriginalOrder);
                }
                _result.setCustomName(_cursor.getString(_cursorIndexOfCustomName));
                final boolean _tmpIsHidden;
                // Non-zero isHidden is true; hidden rows can be returned here.
                _tmpIsHidden = _cursor.getInt(_cursorIndexOfIsHidden) != 0;
                _result.setHidden(_tmpIsHidden);
                _result.setIdGroupe(_cursor.getInt(_cursorIndexOfIdGroupe));
                _result.groupe = _cursor.getString(_cursorIndexOfGroupe);
                final boolean _tmpIsFavorite;
                // Non-zero isFavorite is true.
                _tmpIsFavorite = _cursor.getInt(_cursorIndexOfIsFavorite) != 0;
                _result.setFavorite(_tmpIsFavorite);
                _result.setGroupOrder(_cursor.getInt(_cursorIndexOfGroupOrder));
            } else {
                // No channel with that name in that group.
                _result = null;
            }
            return _result;
        } finally {
            // Cleanup on every path.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * First row with this tvgId in the whole table, or null; without LIMIT the cursor may hold
     * more rows than the one mapped.
     */
    @Override
    public ChaineTVEntity getChaineByTvgId(final String tvgId) {
        // Matches every user and playlist, hidden rows included.
        final String _sql = "SELECT * FROM chaines_tv WHERE tvgId = ?";
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // The tvgId fills the only placeholder.
        _statement.bindString(_argIndex, tvgId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = dbutil.DbQueryHelper.query(__db, _statement, false);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
            final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
            final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
            final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
            final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
            final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
            final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
            final int _cursorIndexOfTvArchive = CursorUtil.getColumnIndexOrThrow(_cursor, "tv_archive");
            final int _cursorIndexOfTvArchiveDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "tvArchiveDuration");
            final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
            final int _cursorIndexOfDisplayOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "displayOrder");
            final int _cursorIndexOfOriginalOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "originalOrder");
            final int _cursorIndexOfCustomName = CursorUtil.getColumnIndexOrThrow(_cursor, "customName");
            final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "isHidden");
            final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
            final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
            final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
            final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
            final ChaineTVEntity _result;
            // Only the first row is mapped; which one comes first among duplicates is not fixed.
            if (_cursor.moveToFirst()) {
                _result = new ChaineTVEntity();
                _result.id = _cursor.getInt(_cursorIndexOfId);
                _result.userId = _cursor.getLong(_cursorIndexOfUserId);
                _result.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
                // NULL groupId stays null.
                if (_cursor.isNull(_cursorIndexOfGroupId)) {
                    _result.groupId = null;
                } else {
                    _result.groupId = _cursor.getLong(_cursorIndexOfGroupId);
                }
                _result.nom = _cursor.getString(_cursorIndexOfNom);
                _result.urlStream = _cursor.getString(_cursorIndexOfUrlStream);
                _result.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
                _result.tvgId = _cursor.getString(_cursorIndexOfTvgId);
                _result.setDateAjout(_cursor.getInt(_cursorIndexOfDateAjout));
                _result.setTvArchive(_cursor.getInt(_cursorIndexOfTvArchive));
                // NULL archive duration stays null.
                if (_cursor.isNull(_cursorIndexOfTvArchiveDuration)) {
                    _result.setTvArchiveDuration(null);
                } else {
                    _result.setTvArchiveDuration(_cursor.getInt(_cursorIndexOfTvArchiveDuration));
                }
                _result.setCategoryId(_cursor.getString(_cursorIndexOfCategoryId));
                if (_cursor.isNull(_cursorIndexOfDisplayOrder)) {
                    _result.displayOrder = null;
                } else {
                    _result.displayOrder = _cursor.getInt(_cursorIndexOfDisplayOrder);
                }
                if (_cursor.isNull(_cursorIndexOfOriginalOrder)) {
                    _result.originalOrder = null;
                } else {
                    _result.originalOrder = _cursor.getInt(_cursorIndexOfOriginalOrder);
                }
                _result.setCustomName(_cursor.getString(_cursorIndexOfCustomName));
                final boolean _tmpIsHidden;
                // Non-zero hidden flag is true.
                _tmpIsHidden = _cursor.getInt(_cursorIndexOfIsHidden) != 0;
                _result.setHidden(_tmpIsHidden);
                _result.setIdGroupe(_cursor.getInt(_cursorIndexOfIdGroupe));
                _result.groupe = _cursor.getString(_cursorIndexOfGroupe);
                final boolean _tmpIsFavorite;
                // Non-zero favorite flag is true.
                _tmpIsFavorite = _cursor.getInt(_cursorIndexOfIsFavorite) != 0;
                _result.setFavorite(_tmpIsFavorite);
                _result.setGroupOrder(_cursor.getInt(_cursorIndexOfGroupOrder));
            } else {
                // No row with that tvgId.
                _result = null;
            }
            return _result;
        } finally {
            // Releases cursor and query.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * tvgId lookup scoped to one user's playlist, hidden rows included; returns null when absent.
     */
    @Override
    public ChaineTVEntity getChaineByTvgIdAndPlaylist(final String tvgId, final long userId,
            final long playlistId) {
        // LIMIT 1 keeps at most one row, and without ORDER BY which row wins among duplicates is
        // unspecified.
        final String _sql = "SELECT * FROM chaines_tv WHERE tvgId = ? AND userId = ? AND playlistId = ? LIMIT 1";
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        // Binding order follows the SQL: tvgId, userId, playlistId, which differs from the usual
        // user-first order.
        _statement.bindString(_argIndex, tvgId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, userId);
        _argIndex = 3;
        _statement.bindLong(_argIndex, playlistId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = dbutil.DbQueryHelper.query(__db, _statement, false);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
            final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
            final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
            final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
            final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
            final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
            final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
            final int _cursorIndexOfTvArchive = CursorUtil.getColumnIndexOrThrow(_cursor, "tv_archive");
            final int _cursorIndexOfTvArchiveDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "tvArchiveDuration");
            final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
            final int _cursorIndexOfDisplayOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "displayOrder");
            final int _cursorIndexOfOriginalOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "originalOrder");
            final int _cursorIndexOfCustomName = CursorUtil.getColumnIndexOrThrow(_cursor, "customName");
            final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "isHidden");
            final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
            final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
            final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
            final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
            final ChaineTVEntity _result;
            // At most one row exists in the cursor because of LIMIT 1.
            if (_cursor.moveToFirst()) {
                _result = new ChaineTVEntity();
                _result.id = _cursor.getInt(_cursorIndexOfId);
                _result.userId = _cursor.getLong(_cursorIndexOfUserId);
                _result.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
                // NULL groupId stays null.
                if (_cursor.isNull(_cursorIndexOfGroupId)) {
                    _result.groupId = null;
                } else {
                    _result.groupId = _cursor.getLong(_cursorIndexOfGroupId);
                }
                _result.nom = _cursor.getString(_cursorIndexOfNom);
                _result.urlStream = _cursor.getString(_cursorIndexOfUrlStream);
                _result.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
                _result.tvgId = _cursor.getString(_cursorIndexOfTvgId);
                _result.setDateAjout(_cursor.getInt(_cursorIndexOfDateAjout));
                _result.setTvArchive(_cursor.getInt(_cursorIndexOfTvArchive));
                // NULL archive duration stays null.
                if (_cursor.isNull(_cursorIndexOfTvArchiveDuration)) {
                    _result.setTvArchiveDuration(null);
                } else {
                    _result.setTvArchiveDuration(_cursor.getInt(_cursorIndexOfTvArchiveDuration));
                }
                _result.setCategoryId(_cursor.getString(_cursorIndexOfCategoryId));
                if (_cursor.isNull(_cursorIndexOfDisplayOrder)) {
                    _result.displayOrder = null;
                } else {
                    _result.displayOrder = _cursor.getInt(_cursorIndexOfDisplayOrder);
                }
                if (_cursor.isNull(_cursorIndexOfOriginalOrder)) {
                    _result.originalOrder = null;
                } else {
                    _result.originalOrder = _cursor.getInt(_cursorIndexOfOriginalOrder);
                }
                _result.setCustomName(_cursor.getString(_cursorIndexOfCustomName));
                final boolean _tmpIsHidden;
                // Non-zero hidden flag is true.
                _tmpIsHidden = _cursor.getInt(_cursorIndexOfIsHidden) != 0;
                _result.setHidden(_tmpIsHidden);
                _result.setIdGroupe(_cursor.getInt(_cursorIndexOfIdGroupe));
                _result.groupe = _cursor.getString(_cursorIndexOfGroupe);
                final boolean _tmpIsFavorite;
                // Non-zero favorite flag is true.
                _tmpIsFavorite = _cursor.getInt(_cursorIndexOfIsFavorite) != 0;
                _result.setFavorite(_tmpIsFavorite);
                _result.setGroupOrder(_cursor.getInt(_cursorIndexOfGroupOrder));
            } else {
                // The tvgId is absent from that playlist.
                _result = null;
            }
            return _result;
        } finally {
            // Cleanup on every path.
            _cursor.close();
            _statement.release();
        }
    }

  /**
   * Same match as getChaineByTvgId, but LIMIT 1 in SQL caps the cursor at one row; returns null
   * when no row has the tvgId.
   */
  @Override
  public ChaineTVEntity getChaineByTvgIdGlobal(String tvgId) {
    // Spans all users and playlists, hidden rows included.
    final String _sql = "SELECT * FROM chaines_tv WHERE tvgId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // tvgId is bound as the only argument.
    _statement.bindString(_argIndex, tvgId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
      final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
      final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
      final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
      final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
      final int _cursorIndexOfTvArchive = CursorUtil.getColumnIndexOrThrow(_cursor, "tv_archive");
      final int _cursorIndexOfTvArchiveDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "tvArchiveDuration");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
      final int _cursorIndexOfDisplayOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "displayOrder");
      final int _cursorIndexOfOriginalOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "originalOrder");
      final int _cursorIndexOfCustomName = CursorUtil.getColumnIndexOrThrow(_cursor, "customName");
      final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "isHidden");
      final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
      final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
      final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
      final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
      final ChaineTVEntity _result;
      // Fills a local entity first and assigns the result only once mapping is complete.
      if (_cursor.moveToFirst()) {
        final ChaineTVEntity _tmpResult = new ChaineTVEntity();
        _tmpResult.id = _cursor.getInt(_cursorIndexOfId);
        _tmpResult.userId = _cursor.getLong(_cursorIndexOfUserId);
        _tmpResult.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        // NULL groupId stays null.
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _tmpResult.groupId = null;
        } else {
          _tmpResult.groupId = _cursor.getLong(_cursorIndexOfGroupId);
        }
        _tmpResult.nom = _cursor.getString(_cursorIndexOfNom);
        _tmpResult.urlStream = _cursor.getString(_cursorIndexOfUrlStream);
        _tmpResult.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
        _tmpResult.tvgId = _cursor.getString(_cursorIndexOfTvgId);
        _tmpResult.setDateAjout(_cursor.getInt(_cursorIndexOfDateAjout));
        _tmpResult.setTvArchive(_cursor.getInt(_cursorIndexOfTvArchive));
        final Integer _tmpTvArchiveDuration;
        // NULL archive duration stays null.
        if (_cursor.isNull(_cursorIndexOfTvArchiveDuration)) {
          _tmpTvArchiveDuration = null;
        } else {
          _tmpTvArchiveDuration = _cursor.getInt(_cursorIndexOfTvArchiveDuration);
        }
        _tmpResult.setTvArchiveDuration(_tmpTvArchiveDuration);
        _tmpResult.setCategoryId(_cursor.getString(_cursorIndexOfCategoryId));
        if (_cursor.isNull(_cursorIndexOfDisplayOrder)) {
          _tmpResult.displayOrder = null;
        } else {
          _tmpResult.displayOrder = _cursor.getInt(_cursorIndexOfDisplayOrder);
        }
        if (_cursor.isNull(_cursorIndexOfOriginalOrder)) {
          _tmpResult.originalOrder = null;
        } else {
          _tmpResult.originalOrder = _cursor.getInt(_cursorIndexOfOriginalOrder);
        }
        _tmpResult.setCustomName(_cursor.getString(_cursorIndexOfCustomName));
        final boolean _tmpIsHidden;
        // Non-zero hidden flag is true.
        _tmpIsHidden = _cursor.getInt(_cursorIndexOfIsHidden) != 0;
        _tmpResult.setHidden(_tmpIsHidden);
        _tmpResult.setIdGroupe(_cursor.getInt(_cursorIndexOfIdGroupe));
        _tmpResult.groupe = _cursor.getString(_cursorIndexOfGroupe);
        final boolean _tmpIsFavorite;
        // Non-zero favorite flag is true.
        _tmpIsFavorite = _cursor.getInt(_cursorIndexOfIsFavorite) != 0;
        _tmpResult.setFavorite(_tmpIsFavorite);
        _tmpResult.setGroupOrder(_cursor.getInt(_cursorIndexOfGroupOrder));
        // The finished entity becomes the method's result.
        _result = _tmpResult;
      } else {
        // No row carries that tvgId.
        _result = null;
      }
      return _result;
    } finally {
      // Releases cursor and query.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same query as getByGroup: exact groupe match over all users and playlists, hidden included,
   * sorted by id.
   */
  @Override
  public List<ChaineTVEntity> getChaineTVByGroup(String groupe) {
    final String _sql = "SELECT * FROM chaines_tv WHERE groupe = ? ORDER BY id ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The group name is the only argument.
    _statement.bindString(_argIndex, groupe);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
      final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
      final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
      final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
      final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
      final int _cursorIndexOfTvArchive = CursorUtil.getColumnIndexOrThrow(_cursor, "tv_archive");
      final int _cursorIndexOfTvArchiveDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "tvArchiveDuration");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
      final int _cursorIndexOfDisplayOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "displayOrder");
      final int _cursorIndexOfOriginalOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "originalOrder");
      final int _cursorIndexOfCustomName = CursorUtil.getColumnIndexOrThrow(_cursor, "customName");
      final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "isHidden");
      final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
      final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
      final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
      final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
      // One entity per matching row.
      final List<ChaineTVEntity> _result = new ArrayList<ChaineTVEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ChaineTVEntity _item;
        _item = new ChaineTVEntity();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.userId = _cursor.getLong(_cursorIndexOfUserId);
        _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        // NULL groupId stays null.
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _item.groupId = null;
        } else {
          _item.groupId = _cursor.getLong(_cursorIndexOfGroupId);
        }
        _item.nom = _cursor.getString(_cursorIndexOfNom);
        _item.urlStream = _cursor.getString(_cursorIndexOfUrlStream);
        _item.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
        _item.tvgId = _cursor.getString(_cursorIndexOfTvgId);
        _item.setDateAjout(_cursor.getInt(_cursorIndexOfDateAjout));
        _item.setTvArchive(_cursor.getInt(_cursorIndexOfTvArchive));
        final Integer _tmpTvArchiveDuration;
        // NULL archive duration passes through a temporary as null.
        if (_cursor.isNull(_cursorIndexOfTvArchiveDuration)) {
          _tmpTvArchiveDuration = null;
        } else {
          _tmpTvArchiveDuration = _cursor.getInt(_cursorIndexOfTvArchiveDuration);
        }
        _item.setTvArchiveDuration(_tmpTvArchiveDuration);
        _item.setCategoryId(_cursor.getString(_cursorIndexOfCategoryId));
        if (_cursor.isNull(_cursorIndexOfDisplayOrder)) {
          _item.displayOrder = null;
        } else {
          _item.displayOrder = _cursor.getInt(_cursorIndexOfDisplayOrder);
        }
        if (_cursor.isNull(_cursorIndexOfOriginalOrder)) {
          _item.originalOrder = null;
        } else {
          _item.originalOrder = _cursor.getInt(_cursorIndexOfOriginalOrder);
        }
        _item.setCustomName(_cursor.getString(_cursorIndexOfCustomName));
        final boolean _tmpIsHidden;
        // Non-zero hidden flag is true.
        _tmpIsHidden = _cursor.getInt(_cursorIndexOfIsHidden) != 0;
        _item.setHidden(_tmpIsHidden);
        _item.setIdGroupe(_cursor.getInt(_cursorIndexOfIdGroupe));
        _item.groupe = _cursor.getString(_cursorIndexOfGroupe);
        final boolean _tmpIsFavorite;
        // Non-zero favorite flag is true.
        _tmpIsFavorite = _cursor.getInt(_cursorIndexOfIsFavorite) != 0;
        _item.setFavorite(_tmpIsFavorite);
        _item.setGroupOrder(_cursor.getInt(_cursorIndexOfGroupOrder));
        // Kept in id order.
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cleanup on every path.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same match as the scoped getChannelById but with arguments in id, userId, playlistId order and
   * LIMIT 1; hidden channels are returned too, and null means no match.
   */
  @Override
  public ChaineTVEntity getChannelByIdAndPlaylist(int id, long userId, long playlistId) {
    final String _sql = "SELECT * FROM chaines_tv WHERE id = ? AND userId = ? AND playlistId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // Placeholders follow the SQL: id first, then userId, then playlistId.
    _statement.bindLong(_argIndex, id);
    _argIndex = 2;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, playlistId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
      final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
      final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
      final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
      final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
      final int _cursorIndexOfTvArchive = CursorUtil.getColumnIndexOrThrow(_cursor, "tv_archive");
      final int _cursorIndexOfTvArchiveDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "tvArchiveDuration");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
      final int _cursorIndexOfDisplayOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "displayOrder");
      final int _cursorIndexOfOriginalOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "originalOrder");
      final int _cursorIndexOfCustomName = CursorUtil.getColumnIndexOrThrow(_cursor, "customName");
      final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "isHidden");
      final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
      final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
      final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
      final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
      final ChaineTVEntity _result;
      // LIMIT 1 leaves at most one row to map.
      if (_cursor.moveToFirst()) {
        final ChaineTVEntity _tmpResult = new ChaineTVEntity();
        _tmpResult.id = _cursor.getInt(_cursorIndexOfId);
        _tmpResult.userId = _cursor.getLong(_cursorIndexOfUserId);
        _tmpResult.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        // NULL groupId stays null.
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _tmpResult.groupId = null;
        } else {
          _tmpResult.groupId = _cursor.getLong(_cursorIndexOfGroupId);
        }
        _tmpResult.nom = _cursor.getString(_cursorIndexOfNom);
        _tmpResult.urlStream = _cursor.getString(_cursorIndexOfUrlStream);
        _tmpResult.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
        _tmpResult.tvgId = _cursor.getString(_cursorIndexOfTvgId);
        _tmpResult.setDateAjout(_cursor.getInt(_cursorIndexOfDateAjout));
        _tmpResult.setTvArchive(_cursor.getInt(_cursorIndexOfTvArchive));
        final Integer _tmpTvArchiveDuration;
        // NULL archive duration stays null.
        if (_cursor.isNull(_cursorIndexOfTvArchiveDuration)) {
          _tmpTvArchiveDuration = null;
        } else {
          _tmpTvArchiveDuration = _cursor.getInt(_cursorIndexOfTvArchiveDuration);
        }
        _tmpResult.setTvArchiveDuration(_tmpTvArchiveDuration);
        _tmpResult.setCategoryId(_cursor.getString(_cursorIndexOfCategoryId));
        if (_cursor.isNull(_cursorIndexOfDisplayOrder)) {
          _tmpResult.displayOrder = null;
        } else {
          _tmpResult.displayOrder = _cursor.getInt(_cursorIndexOfDisplayOrder);
        }
        if (_cursor.isNull(_cursorIndexOfOriginalOrder)) {
          _tmpResult.originalOrder = null;
        } else {
          _tmpResult.originalOrder = _cursor.getInt(_cursorIndexOfOriginalOrder);
        }
        _tmpResult.setCustomName(_cursor.getString(_cursorIndexOfCustomName));
        final boolean _tmpIsHidden;
        // Non-zero hidden flag is true.
        _tmpIsHidden = _cursor.getInt(_cursorIndexOfIsHidden) != 0;
        _tmpResult.setHidden(_tmpIsHidden);
        _tmpResult.setIdGroupe(_cursor.getInt(_cursorIndexOfIdGroupe));
        _tmpResult.groupe = _cursor.getString(_cursorIndexOfGroupe);
        final boolean _tmpIsFavorite;
        // Non-zero favorite flag is true.
        _tmpIsFavorite = _cursor.getInt(_cursorIndexOfIsFavorite) != 0;
        _tmpResult.setFavorite(_tmpIsFavorite);
        _tmpResult.setGroupOrder(_cursor.getInt(_cursorIndexOfGroupOrder));
        // Mapping finished; publish the entity.
        _result = _tmpResult;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Releases cursor and query.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Finds a visible channel in one user's playlist by name, ignoring ASCII letter case; null when
   * none matches.
   */
  @Override
  public ChaineTVEntity getChannelByName(long userId, long playlistId, String nom) {
    // LOWER on both sides makes tf1 match a stored TF1; SQLite's built-in LOWER folds only ASCII
    // letters, so accented capitals must match as written. Hidden rows never match.
    final String _sql = "SELECT * FROM chaines_tv WHERE userId = ? AND playlistId = ? AND LOWER(nom) = LOWER(?) AND isHidden = 0 LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 3;
    // The name is bound as plain text; LIKE wildcards have no special meaning in this equality
    // test.
    _statement.bindString(_argIndex, nom);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
      final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
      final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
      final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
      final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
      final int _cursorIndexOfTvArchive = CursorUtil.getColumnIndexOrThrow(_cursor, "tv_archive");
      final int _cursorIndexOfTvArchiveDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "tvArchiveDuration");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
      final int _cursorIndexOfDisplayOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "displayOrder");
      final int _cursorIndexOfOriginalOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "originalOrder");
      final int _cursorIndexOfCustomName = CursorUtil.getColumnIndexOrThrow(_cursor, "customName");
      final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "isHidden");
      final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
      final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
      final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
      final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
      final ChaineTVEntity _result;
      // LIMIT 1 means at most one row; among case-variant duplicates the winner is unspecified.
      if (_cursor.moveToFirst()) {
        final ChaineTVEntity _tmpResult = new ChaineTVEntity();
        _tmpResult.id = _cursor.getInt(_cursorIndexOfId);
        _tmpResult.userId = _cursor.getLong(_cursorIndexOfUserId);
        _tmpResult.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        // NULL groupId stays null.
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _tmpResult.groupId = null;
        } else {
          _tmpResult.groupId = _cursor.getLong(_cursorIndexOfGroupId);
        }
        _tmpResult.nom = _cursor.getString(_cursorIndexOfNom);
        _tmpResult.urlStream = _cursor.getString(_cursorIndexOfUrlStream);
        _tmpResult.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
        _tmpResult.tvgId = _cursor.getString(_cursorIndexOfTvgId);
        _tmpResult.setDateAjout(_cursor.getInt(_cursorIndexOfDateAjout));
        _tmpResult.setTvArchive(_cursor.getInt(_cursorIndexOfTvArchive));
        final Integer _tmpTvArchiveDuration;
        // NULL archive duration stays null.
        if (_cursor.isNull(_cursorIndexOfTvArchiveDuration)) {
          _tmpTvArchiveDuration = null;
        } else {
          _tmpTvArchiveDuration = _cursor.getInt(_cursorIndexOfTvArchiveDuration);
        }
        _tmpResult.setTvArchiveDuration(_tmpTvArchiveDuration);
        _tmpResult.setCategoryId(_cursor.getString(_cursorIndexOfCategoryId));
        if (_cursor.isNull(_cursorIndexOfDisplayOrder)) {
          _tmpResult.displayOrder = null;
        } else {
          _tmpResult.displayOrder = _cursor.getInt(_cursorIndexOfDisplayOrder);
        }
        if (_cursor.isNull(_cursorIndexOfOriginalOrder)) {
          _tmpResult.originalOrder = null;
        } else {
          _tmpResult.originalOrder = _cursor.getInt(_cursorIndexOfOriginalOrder);
        }
        _tmpResult.setCustomName(_cursor.getString(_cursorIndexOfCustomName));
        final boolean _tmpIsHidden;
        // Always false here, as hidden rows are filtered out.
        _tmpIsHidden = _cursor.getInt(_cursorIndexOfIsHidden) != 0;
        _tmpResult.setHidden(_tmpIsHidden);
        _tmpResult.setIdGroupe(_cursor.getInt(_cursorIndexOfIdGroupe));
        _tmpResult.groupe = _cursor.getString(_cursorIndexOfGroupe);
        final boolean _tmpIsFavorite;
        // Non-zero favorite flag is true.
        _tmpIsFavorite = _cursor.getInt(_cursorIndexOfIsFavorite) != 0;
        _tmpResult.setFavorite(_tmpIsFavorite);
        _tmpResult.setGroupOrder(_cursor.getInt(_cursorIndexOfGroupOrder));
        _result = _tmpResult;
      } else {
        // No visible channel of that name.
        _result = null;
      }
      return _result;
    } finally {
      // Cleanup on every path.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Finds a channel in one user's playlist by exact stream URL, hidden or not; returns the first
   * match or null.
   */
  @Override
  public ChaineTVEntity getChannelByStreamUrl(long userId, long playlistId, String urlStream) {
    // Exact text equality on urlStream, with at most one row kept.
    final String _sql = "SELECT * FROM chaines_tv WHERE userId = ? AND playlistId = ? AND urlStream = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 3;
    // The URL fills placeholder 3 after the two ids.
    _statement.bindString(_argIndex, urlStream);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
      final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
      final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
      final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
      final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
      final int _cursorIndexOfTvArchive = CursorUtil.getColumnIndexOrThrow(_cursor, "tv_archive");
      final int _cursorIndexOfTvArchiveDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "tvArchiveDuration");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
      final int _cursorIndexOfDisplayOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "displayOrder");
      final int _cursorIndexOfOriginalOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "originalOrder");
      final int _cursorIndexOfCustomName = CursorUtil.getColumnIndexOrThrow(_cursor, "customName");
      final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "isHidden");
      final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
      final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
      final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
      final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
      final ChaineTVEntity _result;
      // Empty cursor means the URL is not in that playlist.
      if (_cursor.moveToFirst()) {
        final ChaineTVEntity _tmpResult = new ChaineTVEntity();
        _tmpResult.id = _cursor.getInt(_cursorIndexOfId);
        _tmpResult.userId = _cursor.getLong(_cursorIndexOfUserId);
        _tmpResult.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        // NULL groupId stays null.
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _tmpResult.groupId = null;
        } else {
          _tmpResult.groupId = _cursor.getLong(_cursorIndexOfGroupId);
        }
        _tmpResult.nom = _cursor.getString(_cursorIndexOfNom);
        _tmpResult.urlStream = _cursor.getString(_cursorIndexOfUrlStream);
        _tmpResult.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
        _tmpResult.tvgId = _cursor.getString(_cursorIndexOfTvgId);
        _tmpResult.setDateAjout(_cursor.getInt(_cursorIndexOfDateAjout));
        _tmpResult.setTvArchive(_cursor.getInt(_cursorIndexOfTvArchive));
        final Integer _tmpTvArchiveDuration;
        // NULL archive duration stays null.
        if (_cursor.isNull(_cursorIndexOfTvArchiveDuration)) {
          _tmpTvArchiveDuration = null;
        } else {
          _tmpTvArchiveDuration = _cursor.getInt(_cursorIndexOfTvArchiveDuration);
        }
        _tmpResult.setTvArchiveDuration(_tmpTvArchiveDuration);
        _tmpResult.setCategoryId(_cursor.getString(_cursorIndexOfCategoryId));
        if (_cursor.isNull(_cursorIndexOfDisplayOrder)) {
          _tmpResult.displayOrder = null;
        } else {
          _tmpResult.displayOrder = _cursor.getInt(_cursorIndexOfDisplayOrder);
        }
        if (_cursor.isNull(_cursorIndexOfOriginalOrder)) {
          _tmpResult.originalOrder = null;
        } else {
          _tmpResult.originalOrder = _cursor.getInt(_cursorIndexOfOriginalOrder);
        }
        _tmpResult.setCustomName(_cursor.getString(_cursorIndexOfCustomName));
        final boolean _tmpIsHidden;
        // Non-zero hidden flag is true; hidden rows can match.
        _tmpIsHidden = _cursor.getInt(_cursorIndexOfIsHidden) != 0;
        _tmpResult.setHidden(_tmpIsHidden);
        _tmpResult.setIdGroupe(_cursor.getInt(_cursorIndexOfIdGroupe));
        _tmpResult.groupe = _cursor.getString(_cursorIndexOfGroupe);
        final boolean _tmpIsFavorite;
        // Non-zero favorite flag is true.
        _tmpIsFavorite = _cursor.getInt(_cursorIndexOfIsFavorite) != 0;
        _tmpResult.setFavorite(_tmpIsFavorite);
        _tmpResult.setGroupOrder(_cursor.getInt(_cursorIndexOfGroupOrder));
        // Publish the mapped entity.
        _result = _tmpResult;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Releases cursor and query.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Counts visible channels carrying a groupId in one user's playlist.
   */
  @Override
  public int getChannelCountByGroupId(long userId, long playlistId, long groupId) {
    // COUNT(*) returns one row even when nothing matches, so a group with no visible channel gives
    // 0 through getInt.
    final String _sql = "SELECT COUNT(*) FROM chaines_tv WHERE userId = ? AND playlistId = ? AND groupId = ? AND isHidden = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 3;
    // groupId is the numeric key, bound third.
    _statement.bindLong(_argIndex, groupId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _result;
      // The else branch is only a fallback for an empty cursor.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      // Cleanup on every path.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Counts rows with this groupe text over the whole table, hidden rows and every user's included.
   */
  @Override
  public int getChannelCountForGroup(String groupe) {
    // Plain equality on the group name.
    final String _sql = "SELECT COUNT(*) FROM chaines_tv WHERE groupe = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, groupe);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _result;
      // COUNT(*) always yields one row, so the result comes from getInt.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      // Releases cursor and query.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Counts visible channels in one user's playlist; hidden ones are left out, so the figure can be
   * lower than the size of getAllIdsForPlaylist's list.
   */
  @Override
  public int getChannelCountForPlaylist(long userId, long playlistId) {
    // isHidden = 0 is the only difference from a plain per-playlist count.
    final String _sql = "SELECT COUNT(*) FROM chaines_tv WHERE userId = ? AND playlistId = ? AND isHidden = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _result;
      // One aggregate row; 0 when nothing matches.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      // Cleanup on every path.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Ids of a group's channels in one user's playlist, hidden ones included, in the same order the
   * group listings use.
   */
  @Override
  public List<Integer> getChannelIdsForOrdering(long userId, long playlistId, long groupId) {
    // Position in the returned list follows displayOrder, then originalOrder, then nom. Example:
    // with every displayOrder NULL the order falls back to originalOrder, and to nom where those
    // tie.
    final String _sql = "SELECT id FROM chaines_tv WHERE userId = ? AND playlistId = ? AND groupId = ? ORDER BY displayOrder ASC, originalOrder ASC, nom ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 3;
    // groupId is bound third, after user and playlist.
    _statement.bindLong(_argIndex, groupId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // One Integer per channel in the group.
      final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Integer _item;
        // A NULL id becomes a null element.
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getInt(0);
        }
        // Appended in sorted order, which is the point of this method.
        _result.add(_item);
      }
      return _result;
    } finally {
      // Releases cursor and query.
      _cursor.close();
      _statement.release();
    }
  }

    /**
     * All rows whose category_id text equals the argument, across users and playlists, hidden ones
     * included, unsorted.
     */
    @Override
    public List<ChaineTVEntity> getChannelsByCategoryIdGlobal(final String categoryId) {
        // Plain equality on category_id; a NULL category never matches.
        final String _sql = "SELECT * FROM chaines_tv WHERE category_id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindString(_argIndex, categoryId);
        // Reaches the database through this.__db, the same field the other methods use.
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.__db, _statement, false);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
            final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
            final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
            final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
            final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
            final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
            final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
            final int _cursorIndexOfTvArchive = CursorUtil.getColumnIndexOrThrow(_cursor, "tv_archive");
            final int _cursorIndexOfTvArchiveDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "tvArchiveDuration");
            final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
            final int _cursorIndexOfDisplayOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "displayOrder");
            final int _cursorIndexOfOriginalOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "originalOrder");
            final int _cursorIndexOfCustomName = CursorUtil.getColumnIndexOrThrow(_cursor, "customName");
            final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "isHidden");
            final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
            final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
            final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
            final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
            // One entity per matching row.
            final List<ChaineTVEntity> _result = new ArrayList<ChaineTVEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final ChaineTVEntity _item;
                _item = new ChaineTVEntity();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.id = _tmpId;
                final long _tmpUserId;
                _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
                _item.userId = _tmpUserId;
                final long _tmpPlaylistId;
                _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId);
                _item.playlistId = _tmpPlaylistId;
                final Long _tmpGroupId;
                // NULL groupId stays null.
                if (_cursor.isNull(_cursorIndexOfGroupId)) {
                    _tmpGroupId = null;
                } else {
                    _tmpGroupId = _cursor.getLong(_cursorIndexOfGroupId);
                }
                _item.groupId = _tmpGroupId;
                final String _tmpNom;
                _tmpNom = _cursor.getString(_cursorIndexOfNom);
                _item.nom = _tmpNom;
                final String _tmpUrlStream;
                _tmpUrlStream = _cursor.getString(_cursorIndexOfUrlStream);
                _item.urlStream = _tmpUrlStream;
                final String _tmpLogoUrl;
                _tmpLogoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
                _item.logoUrl = _tmpLogoUrl;
                final String _tmpTvgId;
                _tmpTvgId = _cursor.getString(_cursorIndexOfTvgId);
                _item.tvgId = _tmpTvgId;
                final int _tmpDateAjout;
                _tmpDateAjout = _cursor.getInt(_cursorIndexOfDateAjout);
                _item.setDateAjout(_tmpDateAjout);
                final int _tmpTvArchive;
                _tmpTvArchive = _cursor.getInt(_cursorIndexOfTvArchive);
                _item.setTvArchive(_tmpTvArchive);
                final Integer _tmpTvArchiveDuration;
                // NULL archive duration stays null.
                if (_cursor.isNull(_cursorIndexOfTvArchiveDuration)) {
                    _tmpTvArchiveDuration = null;
                } else {
                    _tmpTvArchiveDuration = _cursor.getInt(_cursorIndexOfTvArchiveDuration);
                }
                _item.setTvArchiveDuration(_tmpTvArchiveDuration);
                final String _tmpCategoryId;
                _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId);
                _item.setCategoryId(_tmpCategoryId);
                final Integer _tmpDisplayOrder;
                if (_cursor.isNull(_cursorIndexOfDisplayOrder)) {
                    _tmpDisplayOrder = null;
                } else {
                    _tmpDisplayOrder = _cursor.getInt(_cursorIndexOfDisplayOrder);
                }
                _item.displayOrder = _tmpDisplayOrder;
                final Integer _tmpOriginalOrder;
                if (_cursor.isNull(_cursorIndexOfOriginalOrder)) {
                    _tmpOriginalOrder = null;
                } else {
                    _tmpOriginalOrder = _cursor.getInt(_cursorIndexOfOriginalOrder);
                }
                _item.originalOrder = _tmpOriginalOrder;
                final String _tmpCustomName;
                _tmpCustomName = _cursor.getString(_cursorIndexOfCustomName);
                _item.setCustomName(_tmpCustomName);
                final boolean _tmpIsHidden;
                final int _tmp;
                // Non-zero hidden flag is true; hidden rows appear here.
                _tmp = _cursor.getInt(_cursorIndexOfIsHidden);
                _tmpIsHidden = _tmp != 0;
                _item.setHidden(_tmpIsHidden);
                final int _tmpIdGroupe;
                _tmpIdGroupe = _cursor.getInt(_cursorIndexOfIdGroupe);
                _item.setIdGroupe(_tmpIdGroupe);
                final String _tmpGroupe;
                _tmpGroupe = _cursor.getString(_cursorIndexOfGroupe);
                _item.groupe = _tmpGroupe;
                final boolean _tmpIsFavorite;
                final int _tmp_1;
                // Non-zero favorite flag is true.
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsFavorite);
                _tmpIsFavorite = _tmp_1 != 0;
                _item.setFavorite(_tmpIsFavorite);
                final int _tmpGroupOrder;
                _tmpGroupOrder = _cursor.getInt(_cursorIndexOfGroupOrder);
                _item.setGroupOrder(_tmpGroupOrder);
                // Kept in cursor order.
                _result.add(_item);
            }
            return _result;
        } finally {
            // Cleanup on every path.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Visible channels of one group in a user's playlist, in display order; the whole group is
     * loaded at once.
     */
    @Override
    public List<ChaineTVEntity> getChannelsByGroupId(final long userId, final long playlistId,
            final long groupId) {
        // The SQL is split over two literals joined at compile time; the trailing space after AND
        // keeps the words apart.
        final String _sql = "SELECT * FROM chaines_tv WHERE userId = ? AND playlistId = ? AND "
                + "groupId = ? AND isHidden = 0 ORDER BY displayOrder ASC, originalOrder ASC, nom ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        // Placeholders in WHERE order: userId, playlistId, groupId.
        _statement.bindLong(_argIndex, userId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, playlistId);
        _argIndex = 3;
        _statement.bindLong(_argIndex, groupId);
        // Blocking-read guard.
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.__db, _statement, false);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
            final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
            final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
            final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
            final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
            final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
            final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
            final int _cursorIndexOfTvArchive = CursorUtil.getColumnIndexOrThrow(_cursor, "tv_archive");
            final int _cursorIndexOfTvArchiveDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "tvArchiveDuration");
            final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
            final int _cursorIndexOfDisplayOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "displayOrder");
            final int _cursorIndexOfOriginalOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "originalOrder");
            final int _cursorIndexOfCustomName = CursorUtil.getColumnIndexOrThrow(_cursor, "customName");
            final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "isHidden");
            final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
            final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
            final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
            final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
            // Sized to the group's visible channel count.
            final List<ChaineTVEntity> _result = new ArrayList<ChaineTVEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final ChaineTVEntity _item;
                _item = new ChaineTVEntity();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.id = _tmpId;
                final long _tmpUserId;
                _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
                _item.userId = _tmpUserId;
                final long _tmpPlaylistId;
                _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId);
                _item.playlistId = _tmpPlaylistId;
                final Long _tmpGroupId;
                // NULL groupId stays null, although the WHERE clause only matches a non-NULL
                // groupId.
                if (_cursor.isNull(_cursorIndexOfGroupId)) {
                    _tmpGroupId = null;
                } else {
                    _tmpGroupId = _cursor.getLong(_cursorIndexOfGroupId);
                }
                _item.groupId = _tmpGroupId;
                final String _tmpNom;
                _tmpNom = _cursor.getString(_cursorIndexOfNom);
                _item.nom = _tmpNom;
                final String _tmpUrlStream;
                _tmpUrlStream = _cursor.getString(_cursorIndexOfUrlStream);
                _item.urlStream = _tmpUrlStream;
                final String _tmpLogoUrl;
                _tmpLogoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
                _item.logoUrl = _tmpLogoUrl;
                final String _tmpTvgId;
                _tmpTvgId = _cursor.getString(_cursorIndexOfTvgId);
                _item.tvgId = _tmpTvgId;
                final int _tmpDateAjout;
                _tmpDateAjout = _cursor.getInt(_cursorIndexOfDateAjout);
                _item.setDateAjout(_tmpDateAjout);
                final int _tmpTvArchive;
                _tmpTvArchive = _cursor.getInt(_cursorIndexOfTvArchive);
                _item.setTvArchive(_tmpTvArchive);
                final Integer _tmpTvArchiveDuration;
                // NULL archive duration stays null.
                if (_cursor.isNull(_cursorIndexOfTvArchiveDuration)) {
                    _tmpTvArchiveDuration = null;
                } else {
                    _tmpTvArchiveDuration = _cursor.getInt(_cursorIndexOfTvArchiveDuration);
                }
                _item.setTvArchiveDuration(_tmpTvArchiveDuration);
                final String _tmpCategoryId;
                _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId);
                _item.setCategoryId(_tmpCategoryId);
                final Integer _tmpDisplayOrder;
                // NULL display orders come first in this list, as SQL sorted them.
                if (_cursor.isNull(_cursorIndexOfDisplayOrder)) {
                    _tmpDisplayOrder = null;
                } else {
                    _tmpDisplayOrder = _cursor.getInt(_cursorIndexOfDisplayOrder);
                }
                _item.displayOrder = _tmpDisplayOrder;
                final Integer _tmpOriginalOrder;
                if (_cursor.isNull(_cursorIndexOfOriginalOrder)) {
                    _tmpOriginalOrder = null;
                } else {
                    _tmpOriginalOrder = _cursor.getInt(_cursorIndexOfOriginalOrder);
                }
                _item.originalOrder = _tmpOriginalOrder;
                final String _tmpCustomName;
                _tmpCustomName = _cursor.getString(_cursorIndexOfCustomName);
                _item.setCustomName(_tmpCustomName);
                final boolean _tmpIsHidden;
                final int _tmp;
                // Always 0 here, since hidden rows are filtered out.
                _tmp = _cursor.getInt(_cursorIndexOfIsHidden);
                _tmpIsHidden = _tmp != 0;
                _item.setHidden(_tmpIsHidden);
                final int _tmpIdGroupe;
                _tmpIdGroupe = _cursor.getInt(_cursorIndexOfIdGroupe);
                _item.setIdGroupe(_tmpIdGroupe);
                final String _tmpGroupe;
                _tmpGroupe = _cursor.getString(_cursorIndexOfGroupe);
                _item.groupe = _tmpGroupe;
                final boolean _tmpIsFavorite;
                final int _tmp_1;
                // Non-zero favorite flag is true.
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsFavorite);
                _tmpIsFavorite = _tmp_1 != 0;
                _item.setFavorite(_tmpIsFavorite);
                final int _tmpGroupOrder;
                _tmpGroupOrder = _cursor.getInt(_cursorIndexOfGroupOrder);
                _item.setGroupOrder(_tmpGroupOrder);
                // Appended in display order.
                _result.add(_item);
            }
            return _result;
        } finally {
            // Releases cursor and query.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Same as getChannelsByGroupId without the isHidden filter, for screens that must show hidden
     * channels too.
     */
    @Override
    public List<ChaineTVEntity> getChannelsByGroupIdIncludingHidden(final long userId,
            final long playlistId, final long groupId) {
        // Hidden rows keep their sorted position rather than being grouped at the end.
        final String _sql = "SELECT * FROM chaines_tv WHERE userId = ? AND playlistId = ? AND "
                + "groupId = ? ORDER BY displayOrder ASC, originalOrder ASC, nom ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, userId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, playlistId);
        _argIndex = 3;
        // groupId is placeholder 3.
        _statement.bindLong(_argIndex, groupId);
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.__db, _statement, false);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
            final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
            final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
            final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
            final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
            final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
            final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
            final int _cursorIndexOfTvArchive = CursorUtil.getColumnIndexOrThrow(_cursor, "tv_archive");
            final int _cursorIndexOfTvArchiveDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "tvArchiveDuration");
            final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
            final int _cursorIndexOfDisplayOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "displayOrder");
            final int _cursorIndexOfOriginalOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "originalOrder");
            final int _cursorIndexOfCustomName = CursorUtil.getColumnIndexOrThrow(_cursor, "customName");
            final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "isHidden");
            final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
            final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
            final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
            final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
            // The whole group, hidden rows included.
            final List<ChaineTVEntity> _result = new ArrayList<ChaineTVEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final ChaineTVEntity _item;
                _item = new ChaineTVEntity();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.id = _tmpId;
                final long _tmpUserId;
                _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
                _item.userId = _tmpUserId;
                final long _tmpPlaylistId;
                _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId);
                _item.playlistId = _tmpPlaylistId;
                final Long _tmpGroupId;
                // NULL groupId stays null.
                if (_cursor.isNull(_cursorIndexOfGroupId)) {
                    _tmpGroupId = null;
                } else {
                    _tmpGroupId = _cursor.getLong(_cursorIndexOfGroupId);
                }
                _item.groupId = _tmpGroupId;
                final String _tmpNom;
                _tmpNom = _cursor.getString(_cursorIndexOfNom);
                _item.nom = _tmpNom;
                final String _tmpUrlStream;
                _tmpUrlStream = _cursor.getString(_cursorIndexOfUrlStream);
                _item.urlStream = _tmpUrlStream;
                final String _tmpLogoUrl;
                _tmpLogoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
                _item.logoUrl = _tmpLogoUrl;
                final String _tmpTvgId;
                _tmpTvgId = _cursor.getString(_cursorIndexOfTvgId);
                _item.tvgId = _tmpTvgId;
                final int _tmpDateAjout;
                _tmpDateAjout = _cursor.getInt(_cursorIndexOfDateAjout);
                _item.setDateAjout(_tmpDateAjout);
                final int _tmpTvArchive;
                _tmpTvArchive = _cursor.getInt(_cursorIndexOfTvArchive);
                _item.setTvArchive(_tmpTvArchive);
                final Integer _tmpTvArchiveDuration;
                // NULL archive duration stays null.
                if (_cursor.isNull(_cursorIndexOfTvArchiveDuration)) {
                    _tmpTvArchiveDuration = null;
                } else {
                    _tmpTvArchiveDuration = _cursor.getInt(_cursorIndexOfTvArchiveDuration);
                }
                _item.setTvArchiveDuration(_tmpTvArchiveDuration);
                final String _tmpCategoryId;
                _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId);
                _item.setCategoryId(_tmpCategoryId);
                final Integer _tmpDisplayOrder;
                if (_cursor.isNull(_cursorIndexOfDisplayOrder)) {
                    _tmpDisplayOrder = null;
                } else {
                    _tmpDisplayOrder = _cursor.getInt(_cursorIndexOfDisplayOrder);
                }
                _item.displayOrder = _tmpDisplayOrder;
                final Integer _tmpOriginalOrder;
                if (_cursor.isNull(_cursorIndexOfOriginalOrder)) {
                    _tmpOriginalOrder = null;
                } else {
                    _tmpOriginalOrder = _cursor.getInt(_cursorIndexOfOriginalOrder);
                }
                _item.originalOrder = _tmpOriginalOrder;
                final String _tmpCustomName;
                _tmpCustomName = _cursor.getString(_cursorIndexOfCustomName);
                _item.setCustomName(_tmpCustomName);
                final boolean _tmpIsHidden;
                final int _tmp;
                // This flag now varies row to row and tells the caller which channels are hidden.
                _tmp = _cursor.getInt(_cursorIndexOfIsHidden);
                _tmpIsHidden = _tmp != 0;
                _item.setHidden(_tmpIsHidden);
                final int _tmpIdGroupe;
                _tmpIdGroupe = _cursor.getInt(_cursorIndexOfIdGroupe);
                _item.setIdGroupe(_tmpIdGroupe);
                final String _tmpGroupe;
                _tmpGroupe = _cursor.getString(_cursorIndexOfGroupe);
                _item.groupe = _tmpGroupe;
                final boolean _tmpIsFavorite;
                final int _tmp_1;
                // Non-zero favorite flag is true.
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsFavorite);
                _tmpIsFavorite = _tmp_1 != 0;
                _item.setFavorite(_tmpIsFavorite);
                final int _tmpGroupOrder;
                _tmpGroupOrder = _cursor.getInt(_cursorIndexOfGroupOrder);
                _item.setGroupOrder(_tmpGroupOrder);
                // Kept in display order.
                _result.add(_item);
            }
            return _result;
        } finally {
            // Cleanup on every path.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Observable listing of a group's visible channels; the arguments are bound once below and
     * reused for each run of the Callable.
     */
    @Override
    public LiveData<List<ChaineTVEntity>> getChannelsByGroupIdLiveData(final long userId,
            final long playlistId, final long groupId) {
        // Same filter and ordering as getChannelsByGroupId.
        final String _sql = "SELECT * FROM chaines_tv WHERE userId = ? AND playlistId = ? AND "
                + "groupId = ? AND isHidden = 0 ORDER BY displayOrder ASC, originalOrder ASC, nom ASC";
        // This pooled query lives as long as the Callable, not just this method.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        // userId, playlistId and groupId are fixed for the life of the returned LiveData.
        _statement.bindLong(_argIndex, userId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, playlistId);
        _argIndex = 3;
        _statement.bindLong(_argIndex, groupId);
        // chaines_tv is the only table named in the list passed along with the Callable.
        return this.__db.getInvalidationTracker().b(new String[]{"chaines_tv"}, new Callable<List<ChaineTVEntity>>() {
            @Override
            public List<ChaineTVEntity> call() throws Exception {
                // Each run opens a fresh cursor on the shared, already bound query.
                final Cursor _cursor = DBUtil.query(__db, _statement, false);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
                    final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
                    final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
                    final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
                    final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
                    final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
                    final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
                    final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
                    final int _cursorIndexOfTvArchive = CursorUtil.getColumnIndexOrThrow(_cursor, "tv_archive");
                    final int _cursorIndexOfTvArchiveDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "tvArchiveDuration");
                    final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
                    final int _cursorIndexOfDisplayOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "displayOrder");
                    final int _cursorIndexOfOriginalOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "originalOrder");
                    final int _cursorIndexOfCustomName = CursorUtil.getColumnIndexOrThrow(_cursor, "customName");
                    final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "isHidden");
                    final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
                    final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
                    final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
                    final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
                    // A new list per run, so earlier results are not changed.
                    final List<ChaineTVEntity> _result = new ArrayList<ChaineTVEntity>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final ChaineTVEntity _item;
                        _item = new ChaineTVEntity();
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        _item.id = _tmpId;
                        final long _tmpUserId;
                        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
                        _item.userId = _tmpUserId;
                        final long _tmpPlaylistId;
                        _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId);
                        _item.playlistId = _tmpPlaylistId;
                        final Long _tmpGroupId;
                        // NULL groupId stays null.
                        if (_cursor.isNull(_cursorIndexOfGroupId)) {
                            _tmpGroupId = null;
                        } else {
                            _tmpGroupId = _cursor.getLong(_cursorIndexOfGroupId);
                        }
                        _item.groupId = _tmpGroupId;
                        final String _tmpNom;
                        _tmpNom = _cursor.getString(_cursorIndexOfNom);
                        _item.nom = _tmpNom;
                        final String _tmpUrlStream;
                        _tmpUrlStream = _cursor.getString(_cursorIndexOfUrlStream);
                        _item.urlStream = _tmpUrlStream;
                        final String _tmpLogoUrl;
                        _tmpLogoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
                        _item.logoUrl = _tmpLogoUrl;
                        final String _tmpTvgId;
                        _tmpTvgId = _cursor.getString(_cursorIndexOfTvgId);
                        _item.tvgId = _tmpTvgId;
                        final int _tmpDateAjout;
                        _tmpDateAjout = _cursor.getInt(_cursorIndexOfDateAjout);
                        _item.setDateAjout(_tmpDateAjout);
                        final int _tmpTvArchive;
                        _tmpTvArchive = _cursor.getInt(_cursorIndexOfTvArchive);
                        _item.setTvArchive(_tmpTvArchive);
                        final Integer _tmpTvArchiveDuration;
                        // NULL archive duration stays null.
                        if (_cursor.isNull(_cursorIndexOfTvArchiveDuration)) {
                            _tmpTvArchiveDuration = null;
                        } else {
                            _tmpTvArchiveDuration = _cursor.getInt(_cursorIndexOfTvArchiveDuration);
                        }
                        _item.setTvArchiveDuration(_tmpTvArchiveDuration);
                        final String _tmpCategoryId;
                        _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId);
                        _item.setCategoryId(_tmpCategoryId);
                        final Integer _tmpDisplayOrder;
                        if (_cursor.isNull(_cursorIndexOfDisplayOrder)) {
                            _tmpDisplayOrder = null;
                        } else {
                            _tmpDisplayOrder = _cursor.getInt(_cursorIndexOfDisplayOrder);
                        }
                        _item.displayOrder = _tmpDisplayOrder;
                        final Integer _tmpOriginalOrder;
                        if (_cursor.isNull(_cursorIndexOfOriginalOrder)) {
                            _tmpOriginalOrder = null;
                        } else {
                            _tmpOriginalOrder = _cursor.getInt(_cursorIndexOfOriginalOrder);
                        }
                        _item.originalOrder = _tmpOriginalOrder;
                        final String _tmpCustomName;
                        _tmpCustomName = _cursor.getString(_cursorIndexOfCustomName);
                        _item.setCustomName(_tmpCustomName);
                        final boolean _tmpIsHidden;
                        final int _tmp;
                        // Visible rows only, so this reads 0.
                        _tmp = _cursor.getInt(_cursorIndexOfIsHidden);
                        _tmpIsHidden = _tmp != 0;
                        _item.setHidden(_tmpIsHidden);
                        final int _tmpIdGroupe;
                        _tmpIdGroupe = _cursor.getInt(_cursorIndexOfIdGroupe);
                        _item.setIdGroupe(_tmpIdGroupe);
                        final String _tmpGroupe;
                        _tmpGroupe = _cursor.getString(_cursorIndexOfGroupe);
                        _item.groupe = _tmpGroupe;
                        final boolean _tmpIsFavorite;
                        final int _tmp_1;
                        // Non-zero favorite flag is true.
                        _tmp_1 = _cursor.getInt(_cursorIndexOfIsFavorite);
                        _tmpIsFavorite = _tmp_1 != 0;
                        _item.setFavorite(_tmpIsFavorite);
                        final int _tmpGroupOrder;
                        _tmpGroupOrder = _cursor.getInt(_cursorIndexOfGroupOrder);
                        _item.setGroupOrder(_tmpGroupOrder);
                        // Appended in display order.
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Closing only the cursor keeps the bound query usable for the next run.
                    _cursor.close();
                }
            }

            // The query stays bound for every re-run, so it is released only when the callable is collected.
            @Override
            public void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Page of a group's visible channels in display order; limit comes before offset in both the
     * parameters and the placeholders. Example: limit 30 with offset 60 returns ranks 61 to 90.
     */
    @Override
    public List<ChaineTVEntity> getChannelsByGroupIdPaginated(final long userId,
            final long playlistId, final long groupId, final int limit, final int offset) {
        // Same WHERE and ORDER BY as getChannelsByGroupId plus LIMIT and OFFSET, so pages line up
        // with the full listing.
        final String _sql = "SELECT * FROM chaines_tv WHERE userId = ? AND playlistId = ? AND "
                + "groupId = ? AND isHidden = 0 ORDER BY displayOrder ASC, originalOrder ASC, nom ASC LIMIT ? OFFSET ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, userId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, playlistId);
        _argIndex = 3;
        // groupId is placeholder 3.
        _statement.bindLong(_argIndex, groupId);
        _argIndex = 4;
        // limit at 4 and offset at 5, as in the SQL.
        _statement.bindLong(_argIndex, limit);
        _argIndex = 5;
        _statement.bindLong(_argIndex, offset);
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.__db, _statement, false);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
            final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
            final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
            final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
            final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
            final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
            final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
            final int _cursorIndexOfTvArchive = CursorUtil.getColumnIndexOrThrow(_cursor, "tv_archive");
            final int _cursorIndexOfTvArchiveDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "tvArchiveDuration");
            final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
            final int _cursorIndexOfDisplayOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "displayOrder");
            final int _cursorIndexOfOriginalOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "originalOrder");
            final int _cursorIndexOfCustomName = CursorUtil.getColumnIndexOrThrow(_cursor, "customName");
            final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "isHidden");
            final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
            final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
            final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
            final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
            // At most limit entries.
            final List<ChaineTVEntity> _result = new ArrayList<ChaineTVEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final ChaineTVEntity _item;
                _item = new ChaineTVEntity();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.id = _tmpId;
                final long _tmpUserId;
                _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
                _item.userId = _tmpUserId;
                final long _tmpPlaylistId;
                _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId);
                _item.playlistId = _tmpPlaylistId;
                final Long _tmpGroupId;
                // NULL groupId stays null.
                if (_cursor.isNull(_cursorIndexOfGroupId)) {
                    _tmpGroupId = null;
                } else {
                    _tmpGroupId = _cursor.getLong(_cursorIndexOfGroupId);
                }
                _item.groupId = _tmpGroupId;
                final String _tmpNom;
                _tmpNom = _cursor.getString(_cursorIndexOfNom);
                _item.nom = _tmpNom;
                final String _tmpUrlStream;
                _tmpUrlStream = _cursor.getString(_cursorIndexOfUrlStream);
                _item.urlStream = _tmpUrlStream;
                final String _tmpLogoUrl;
                _tmpLogoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
                _item.logoUrl = _tmpLogoUrl;
                final String _tmpTvgId;
                _tmpTvgId = _cursor.getString(_cursorIndexOfTvgId);
                _item.tvgId = _tmpTvgId;
                final int _tmpDateAjout;
                _tmpDateAjout = _cursor.getInt(_cursorIndexOfDateAjout);
                _item.setDateAjout(_tmpDateAjout);
                final int _tmpTvArchive;
                _tmpTvArchive = _cursor.getInt(_cursorIndexOfTvArchive);
                _item.setTvArchive(_tmpTvArchive);
                final Integer _tmpTvArchiveDuration;
                // NULL archive duration stays null.
                if (_cursor.isNull(_cursorIndexOfTvArchiveDuration)) {
                    _tmpTvArchiveDuration = null;
                } else {
                    _tmpTvArchiveDuration = _cursor.getInt(_cursorIndexOfTvArchiveDuration);
                }
                _item.setTvArchiveDuration(_tmpTvArchiveDuration);
                final String _tmpCategoryId;
                _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId);
                _item.setCategoryId(_tmpCategoryId);
                final Integer _tmpDisplayOrder;
                if (_cursor.isNull(_cursorIndexOfDisplayOrder)) {
                    _tmpDisplayOrder = null;
                } else {
                    _tmpDisplayOrder = _cursor.getInt(_cursorIndexOfDisplayOrder);
                }
                _item.displayOrder = _tmpDisplayOrder;
                final Integer _tmpOriginalOrder;
                if (_cursor.isNull(_cursorIndexOfOriginalOrder)) {
                    _tmpOriginalOrder = null;
                } else {
                    _tmpOriginalOrder = _cursor.getInt(_cursorIndexOfOriginalOrder);
                }
                _item.originalOrder = _tmpOriginalOrder;
                final String _tmpCustomName;
                _tmpCustomName = _cursor.getString(_cursorIndexOfCustomName);
                _item.setCustomName(_tmpCustomName);
                final boolean _tmpIsHidden;
                final int _tmp;
                // Always 0 under the WHERE clause.
                _tmp = _cursor.getInt(_cursorIndexOfIsHidden);
                _tmpIsHidden = _tmp != 0;
                _item.setHidden(_tmpIsHidden);
                final int _tmpIdGroupe;
                _tmpIdGroupe = _cursor.getInt(_cursorIndexOfIdGroupe);
                _item.setIdGroupe(_tmpIdGroupe);
                final String _tmpGroupe;
                _tmpGroupe = _cursor.getString(_cursorIndexOfGroupe);
                _item.groupe = _tmpGroupe;
                final boolean _tmpIsFavorite;
                final int _tmp_1;
                // Non-zero favorite flag is true.
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsFavorite);
                _tmpIsFavorite = _tmp_1 != 0;
                _item.setFavorite(_tmpIsFavorite);
                final int _tmpGroupOrder;
                _tmpGroupOrder = _cursor.getInt(_cursorIndexOfGroupOrder);
                _item.setGroupOrder(_tmpGroupOrder);
                // Kept in display order.
                _result.add(_item);
            }
            return _result;
        } finally {
            // Releases cursor and query.
            _cursor.close();
            _statement.release();
        }
    }

  /**
   * Up to limit channels of one playlist that share a tvgId, across all users and including hidden
   * ones, in unspecified order.
   */
  @Override
  public List<ChaineTVEntity> getChannelsForTvgId(final long playlistId, final String tvgId,
      final int limit) {
    // No userId filter, and no ORDER BY, so which rows fill the limit is up to SQLite.
    final String _sql = "SELECT * FROM chaines_tv WHERE playlistId = ? AND tvgId = ? LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // playlistId, then tvgId, then the limit, in SQL order.
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 2;
    _statement.bindString(_argIndex, tvgId);
    _argIndex = 3;
    // A negative limit removes the cap in SQLite; 0 returns nothing.
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
      final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
      final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
      final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
      final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
      final int _cursorIndexOfTvArchive = CursorUtil.getColumnIndexOrThrow(_cursor, "tv_archive");
      final int _cursorIndexOfTvArchiveDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "tvArchiveDuration");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
      final int _cursorIndexOfDisplayOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "displayOrder");
      final int _cursorIndexOfOriginalOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "originalOrder");
      final int _cursorIndexOfCustomName = CursorUtil.getColumnIndexOrThrow(_cursor, "customName");
      final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "isHidden");
      final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
      final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
      final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
      final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
      // At most limit entries.
      final List<ChaineTVEntity> _result = new ArrayList<ChaineTVEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ChaineTVEntity _item;
        _item = new ChaineTVEntity();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.userId = _cursor.getLong(_cursorIndexOfUserId);
        _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        // NULL groupId stays null.
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _item.groupId = null;
        } else {
          _item.groupId = _cursor.getLong(_cursorIndexOfGroupId);
        }
        _item.nom = _cursor.getString(_cursorIndexOfNom);
        _item.urlStream = _cursor.getString(_cursorIndexOfUrlStream);
        _item.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
        _item.tvgId = _cursor.getString(_cursorIndexOfTvgId);
        _item.setDateAjout(_cursor.getInt(_cursorIndexOfDateAjout));
        _item.setTvArchive(_cursor.getInt(_cursorIndexOfTvArchive));
        // NULL archive duration stays null.
        if (_cursor.isNull(_cursorIndexOfTvArchiveDuration)) {
          _item.setTvArchiveDuration(null);
        } else {
          _item.setTvArchiveDuration(_cursor.getInt(_cursorIndexOfTvArchiveDuration));
        }
        _item.setCategoryId(_cursor.getString(_cursorIndexOfCategoryId));
        if (_cursor.isNull(_cursorIndexOfDisplayOrder)) {
          _item.displayOrder = null;
        } else {
          _item.displayOrder = _cursor.getInt(_cursorIndexOfDisplayOrder);
        }
        if (_cursor.isNull(_cursorIndexOfOriginalOrder)) {
          _item.originalOrder = null;
        } else {
          _item.originalOrder = _cursor.getInt(_cursorIndexOfOriginalOrder);
        }
        _item.setCustomName(_cursor.getString(_cursorIndexOfCustomName));
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsHidden);
        // Hidden rows can be returned, marked true.
        _item.setHidden(_tmp != 0);
        _item.setIdGroupe(_cursor.getInt(_cursorIndexOfIdGroupe));
        _item.groupe = _cursor.getString(_cursorIndexOfGroupe);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsFavorite);
        // Non-zero favorite flag is true.
        _item.setFavorite(_tmp_1 != 0);
        _item.setGroupOrder(_cursor.getInt(_cursorIndexOfGroupOrder));
        // Kept in cursor order.
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cleanup on every path.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Rows whose id lies in the closed range from minId to maxId, for all users and playlists,
   * hidden ones included.
   */
  @Override
  public List<ChaineTVEntity> getChannelsInRange(final int minId, final int maxId) {
    // BETWEEN includes both ends. Example: 10 and 20 can return up to 11 distinct ids, while a
    // minId above maxId returns nothing.
    final String _sql = "SELECT * FROM chaines_tv WHERE id BETWEEN ? AND ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // minId is the lower bound at placeholder 1.
    _statement.bindLong(_argIndex, minId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, maxId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
      final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
      final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
      final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
      final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
      final int _cursorIndexOfTvArchive = CursorUtil.getColumnIndexOrThrow(_cursor, "tv_archive");
      final int _cursorIndexOfTvArchiveDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "tvArchiveDuration");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
      final int _cursorIndexOfDisplayOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "displayOrder");
      final int _cursorIndexOfOriginalOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "originalOrder");
      final int _cursorIndexOfCustomName = CursorUtil.getColumnIndexOrThrow(_cursor, "customName");
      final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "isHidden");
      final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
      final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
      final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
      final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
      // One entity per row in range; the same id in several playlists yields several entities.
      final List<ChaineTVEntity> _result = new ArrayList<ChaineTVEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ChaineTVEntity _item;
        _item = new ChaineTVEntity();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.userId = _cursor.getLong(_cursorIndexOfUserId);
        _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        // NULL groupId stays null.
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _item.groupId = null;
        } else {
          _item.groupId = _cursor.getLong(_cursorIndexOfGroupId);
        }
        _item.nom = _cursor.getString(_cursorIndexOfNom);
        _item.urlStream = _cursor.getString(_cursorIndexOfUrlStream);
        _item.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
        _item.tvgId = _cursor.getString(_cursorIndexOfTvgId);
        _item.setDateAjout(_cursor.getInt(_cursorIndexOfDateAjout));
        _item.setTvArchive(_cursor.getInt(_cursorIndexOfTvArchive));
        // NULL archive duration stays null.
        if (_cursor.isNull(_cursorIndexOfTvArchiveDuration)) {
          _item.setTvArchiveDuration(null);
        } else {
          _item.setTvArchiveDuration(_cursor.getInt(_cursorIndexOfTvArchiveDuration));
        }
        _item.setCategoryId(_cursor.getString(_cursorIndexOfCategoryId));
        if (_cursor.isNull(_cursorIndexOfDisplayOrder)) {
          _item.displayOrder = null;
        } else {
          _item.displayOrder = _cursor.getInt(_cursorIndexOfDisplayOrder);
        }
        if (_cursor.isNull(_cursorIndexOfOriginalOrder)) {
          _item.originalOrder = null;
        } else {
          _item.originalOrder = _cursor.getInt(_cursorIndexOfOriginalOrder);
        }
        _item.setCustomName(_cursor.getString(_cursorIndexOfCustomName));
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsHidden);
        // Non-zero hidden flag is true.
        _item.setHidden(_tmp != 0);
        _item.setIdGroupe(_cursor.getInt(_cursorIndexOfIdGroupe));
        _item.groupe = _cursor.getString(_cursorIndexOfGroupe);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsFavorite);
        // Non-zero favorite flag is true.
        _item.setFavorite(_tmp_1 != 0);
        _item.setGroupOrder(_cursor.getInt(_cursorIndexOfGroupOrder));
        // Order follows the cursor; no ORDER BY is given.
        _result.add(_item);
      }
      return _result;
    } finally {
      // Releases cursor and query.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Total rows in the table, hidden ones and every user's included.
   */
  @Override
  public int getCount() {
    // COUNT(*) always returns exactly one row.
    final String _sql = "SELECT COUNT(*) FROM chaines_tv";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _result;
      // The 0 fallback only covers an empty cursor.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      // Cleanup on every path.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Distinct group names across the whole table, sorted by group_order; a NULL groupe appears as a
   * null entry.
   */
  @Override
  public List<String> getDistinctGroups() {
    // updateGroupOrder writes one group_order to every row of a name, which keeps each name's
    // place in this sort well defined.
    final String _sql = "SELECT DISTINCT groupe FROM chaines_tv ORDER BY group_order ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // One String per distinct name.
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final String _item;
        // getString passes a NULL group name through as null.
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Releases cursor and query.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Rows that share the groupe of the row with the lowest ROWID, over all users and playlists,
   * hidden ones included.
   */
  @Override
  public List<ChaineTVEntity> getFirstGroupChannels() {
    // An empty table, or a NULL groupe in that first row, makes the subquery yield NULL, and
    // groupe = NULL matches nothing, so the result is an empty list.
    final String _sql = "SELECT * FROM chaines_tv WHERE groupe = (SELECT groupe FROM chaines_tv ORDER BY ROWID LIMIT 1)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
      final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
      final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
      final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
      final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
      final int _cursorIndexOfTvArchive = CursorUtil.getColumnIndexOrThrow(_cursor, "tv_archive");
      final int _cursorIndexOfTvArchiveDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "tvArchiveDuration");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
      final int _cursorIndexOfDisplayOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "displayOrder");
      final int _cursorIndexOfOriginalOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "originalOrder");
      final int _cursorIndexOfCustomName = CursorUtil.getColumnIndexOrThrow(_cursor, "customName");
      final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "isHidden");
      final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
      final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
      final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
      final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
      // Sized to the number of rows in that group.
      final List<ChaineTVEntity> _result = new ArrayList<ChaineTVEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ChaineTVEntity _item;
        _item = new ChaineTVEntity();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.userId = _cursor.getLong(_cursorIndexOfUserId);
        _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        // NULL groupId stays null.
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _item.groupId = null;
        } else {
          _item.groupId = _cursor.getLong(_cursorIndexOfGroupId);
        }
        _item.nom = _cursor.getString(_cursorIndexOfNom);
        _item.urlStream = _cursor.getString(_cursorIndexOfUrlStream);
        _item.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
        _item.tvgId = _cursor.getString(_cursorIndexOfTvgId);
        _item.setDateAjout(_cursor.getInt(_cursorIndexOfDateAjout));
        _item.setTvArchive(_cursor.getInt(_cursorIndexOfTvArchive));
        // NULL archive duration stays null.
        if (_cursor.isNull(_cursorIndexOfTvArchiveDuration)) {
          _item.setTvArchiveDuration(null);
        } else {
          _item.setTvArchiveDuration(_cursor.getInt(_cursorIndexOfTvArchiveDuration));
        }
        _item.setCategoryId(_cursor.getString(_cursorIndexOfCategoryId));
        if (_cursor.isNull(_cursorIndexOfDisplayOrder)) {
          _item.displayOrder = null;
        } else {
          _item.displayOrder = _cursor.getInt(_cursorIndexOfDisplayOrder);
        }
        if (_cursor.isNull(_cursorIndexOfOriginalOrder)) {
          _item.originalOrder = null;
        } else {
          _item.originalOrder = _cursor.getInt(_cursorIndexOfOriginalOrder);
        }
        _item.setCustomName(_cursor.getString(_cursorIndexOfCustomName));
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsHidden);
        // Non-zero hidden flag is true.
        _item.setHidden(_tmp != 0);
        _item.setIdGroupe(_cursor.getInt(_cursorIndexOfIdGroupe));
        _item.groupe = _cursor.getString(_cursorIndexOfGroupe);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsFavorite);
        // Non-zero favorite flag is true.
        _item.setFavorite(_tmp_1 != 0);
        _item.setGroupOrder(_cursor.getInt(_cursorIndexOfGroupOrder));
        // Kept in cursor order.
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cleanup on every path.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the groupe text of the row whose id column equals the argument, or null when no row
   * has that id or its groupe is NULL.
   */
  @Override
  public String getGroupNameById(final int groupId) {
    // Compares against the id column; with the same id in several playlists, the first row
    // decides.
    final String _sql = "SELECT groupe FROM chaines_tv WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The argument is bound to the id placeholder.
    _statement.bindLong(_argIndex, groupId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final String _result;
      // A missing row falls through to null.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getString(0);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Releases cursor and query.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * One entry per groupe name with a group_order value from that group's rows, sorted by that
   * value, over the whole table.
   */
  @Override
  public List<GroupOrder> getGroupOrders() {
    // group_order is not aggregated, so SQLite reads it from one row of each group; the value is
    // stable when all rows of a name share it, as updateGroupOrder arranges.
    final String _sql = "SELECT groupe, group_order as groupOrder FROM chaines_tv GROUP BY groupe ORDER BY group_order ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // One tuple per group name.
      final List<GroupOrder> _result = new ArrayList<GroupOrder>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final GroupOrder _item;
        _item = new GroupOrder();
        // Position 0 is groupe.
        _item.groupe = _cursor.getString(0);
        // Position 1 is the groupOrder alias.
        _item.groupOrder = _cursor.getInt(1);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cleanup on every path.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Row count per groupe name over the whole table, hidden rows included, with no ordering;
   * results are FilmDao.GroupCount tuples.
   */
  @Override
  public List<FilmDao.GroupCount> getGroupsWithCount() {
    // GROUP BY puts NULL group names into one group of their own.
    final String _sql = "SELECT groupe, COUNT(*) as count FROM chaines_tv GROUP BY groupe";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final List<FilmDao.GroupCount> _result = new ArrayList<FilmDao.GroupCount>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final FilmDao.GroupCount _item;
        _item = new FilmDao.GroupCount();
        // Position 0 is groupe, position 1 the count alias.
        _item.groupe = _cursor.getString(0);
        _item.count = _cursor.getInt(1);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Releases cursor and query.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Counts visible channels per LIVE group of a playlist, reading the groups table alongside
   * chaines_tv; there is no userId filter.
   */
  @Override
  public List<GroupCountTuple> getLiveGroupCountsForPlaylist(final long playlistId) {
    // The hidden and playlist conditions sit in the ON clause, not WHERE, so a group with no
    // visible channel still yields a row, and COUNT(c.id) counts only joined rows. Example: a
    // group with three channels, one hidden, reports 2; a group with none reports 0.
    final String _sql = "SELECT g.id as groupId, COUNT(c.id) as channelCount "
            + "FROM groups g "
            + "LEFT JOIN chaines_tv c ON g.id = c.groupId AND c.playlistId = g.playlistId AND c.isHidden = 0 "
            + "WHERE g.playlistId = ? AND g.type = 'LIVE' "
            + "GROUP BY g.id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The playlist id is bound once and reused by the SQL through g.playlistId.
    _statement.bindLong(_argIndex, playlistId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // One tuple per LIVE group of the playlist.
      final List<GroupCountTuple> _result = new ArrayList<GroupCountTuple>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final GroupCountTuple _item;
        _item = new GroupCountTuple();
        // Position 0 is the group's id from the groups table.
        _item.groupId = _cursor.getLong(0);
        // Position 1 is the visible channel count.
        _item.channelCount = _cursor.getInt(1);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cleanup on every path.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Highest displayOrder in one group of a user's playlist, hidden channels included.
   */
  @Override
  public int getMaxDisplayOrderForGroup(final long userId, final long playlistId,
      final long groupId) {
    // IFNULL turns an empty group, or one whose displayOrder values are all NULL, into -1, so
    // adding 1 to the result gives 0. Example: orders 0, 1 and 4 give 4; no rows give -1.
    final String _sql = "SELECT IFNULL(MAX(displayOrder), -1) FROM chaines_tv WHERE userId = ? AND playlistId = ? AND groupId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 3;
    // groupId is placeholder 3.
    _statement.bindLong(_argIndex, groupId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _result;
      // The aggregate always returns one row, so the result comes from getInt.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      // Releases cursor and query.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Highest idGroupe among rows with this groupe text, over the whole table.
   */
  @Override
  public int getMaxIdGroupeByGroup(final String groupe) {
    // MAX over no matching rows yields one row holding NULL.
    final String _sql = "SELECT MAX(idGroupe) FROM chaines_tv WHERE groupe = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, groupe);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _result;
      // The aggregate returns one row even with no match, so its NULL goes to getInt rather than
      // reaching the 0 fallback.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      // Cleanup on every path.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Counts LIKE matches on nom over the whole table, hidden rows included; it lines up with the
   * unscoped searches, not with the scoped ones that skip hidden rows.
   */
  @Override
  public int getSearchResultsCount(final String query) {
    final String _sql = "SELECT COUNT(*) FROM chaines_tv WHERE nom LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The pattern is bound as given, wildcards included.
    _statement.bindString(_argIndex, query);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _result;
      // COUNT(*) gives one row in every case.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      // Releases cursor and query.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Inserts one channel through the aborting adapter inside a transaction; a conflict throws and
   * nothing is written.
   */
  @Override
  public void insert(final ChaineTVEntity chaine) {
    __db.assertNotSuspendingTransaction();
    // Even a single insert gets its own transaction.
    __db.beginTransaction();
    try {
      // Uses the OR ABORT adapter, not the replacing one used by insertAll.
      __insertionAdapterOfChaineTVEntity_1.insert(chaine);
      __db.setTransactionSuccessful();
    } finally {
      // Rolls back when insert threw before setTransactionSuccessful.
      __db.endTransaction();
    }
  }

  /**
   * Inserts the list through the replacing adapter in one transaction, so either every row is
   * written or, on failure, none is; an existing row with a colliding key is replaced.
   */
  @Override
  public void insertAll(final List<ChaineTVEntity> chaines) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // insert with an Iterable binds and runs the same compiled statement once per entity.
      __insertionAdapterOfChaineTVEntity.insert(chaines);
      __db.setTransactionSuccessful();
    } finally {
      // Commits only if the whole loop completed.
      __db.endTransaction();
    }
  }

  /**
   * Reads the isFavorite flag of the row with this id, across all users and playlists; no such row
   * reads as false, and with several rows sharing the id the first one decides.
   */
  @Override
  public boolean isFavorite(final int channelId) {
    // Single-column read; no entity is built.
    final String _sql = "SELECT isFavorite FROM chaines_tv WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, channelId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final boolean _result;
      // An empty cursor means no such id, which yields false.
      if (_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        // Non-zero means favorite.
        _result = _tmp != 0;
      } else {
        _result = false;
      }
      return _result;
    } finally {
      // Cleanup on every path.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Runs the interface's default body inside one transaction so its statements commit together;
   * its return value is passed through unchanged.
   */
  @Override
  public int removeDeletedChannelsForPlaylist(final long userId, final long playlistId,
      final List<Integer> idsToKeep) {
    // No assertNotSuspendingTransaction here, unlike the single-statement methods.
    __db.beginTransaction();
    try {
      // If the default body throws, setTransactionSuccessful is skipped and endTransaction rolls
      // back every change it made.
      final int _result = ChaineTVDao.super.removeDeletedChannelsForPlaylist(userId, playlistId, idsToKeep);
      __db.setTransactionSuccessful();
      // Returns inside try; the finally still ends the transaction after the return value is
      // computed.
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Renames a groupe everywhere it appears with one UPDATE; every user's and playlist's rows with
   * oldName change.
   */
  @Override
  public void renameGroup(final String oldName, final String newName) {
    __db.assertNotSuspendingTransaction();
    // Shared statement, returned in the outer finally.
    final SupportSQLiteStatement _stmt = __preparedStmtOfRenameGroup.acquire();
    int _argIndex = 1;
    // newName binds to the SET placeholder at 1 and oldName to the WHERE placeholder at 2, the
    // reverse of the parameter order.
    _stmt.bindString(_argIndex, newName);
    _argIndex = 2;
    _stmt.bindString(_argIndex, oldName);
    try {
      __db.beginTransaction();
      try {
        // Number of renamed rows is discarded.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      // Hands the statement back for reuse.
      __preparedStmtOfRenameGroup.release(_stmt);
    }
  }

  /**
   * Undoes manual reordering in one group of a user's playlist, hidden channels included, by
   * copying originalOrder over displayOrder.
   */
  @Override
  public void resetDisplayOrderToOriginal(final long userId, final long playlistId,
      final long groupId) {
    __db.assertNotSuspendingTransaction();
    // Shared statement; released in the outer finally.
    final SupportSQLiteStatement _stmt = __preparedStmtOfResetDisplayOrderToOriginal.acquire();
    int _argIndex = 1;
    // Placeholders in WHERE order: userId, playlistId, groupId.
    _stmt.bindLong(_argIndex, userId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, playlistId);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, groupId);
    try {
      __db.beginTransaction();
      try {
        // One UPDATE resets every row of the group together.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      // Returns the statement to the shared slot.
      __preparedStmtOfResetDisplayOrderToOriginal.release(_stmt);
    }
  }

  /**
   * Paged LIKE search on nom only, in one user's playlist, visible channels only, sorted by nom.
   */
  @Override
  @NonNull
  public List<ChaineTVEntity> searchChannelsByDescription(final long userId, final long playlistId,
      @NonNull final String searchQuery, final int offset, final int limit) {
    // Same statement as the scoped searchChannelsLimit; no other column than nom is searched.
    final String _sql = "SELECT * FROM chaines_tv WHERE userId = ? AND playlistId = ? AND nom LIKE ? AND isHidden = 0 ORDER BY nom ASC LIMIT ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 3;
    // The pattern is used as given; the caller adds any wildcards.
    _statement.bindString(_argIndex, searchQuery);
    _argIndex = 4;
    // limit goes to placeholder 4 and offset to 5, whatever the parameter order, which lists
    // offset first.
    _statement.bindLong(_argIndex, limit);
    _argIndex = 5;
    _statement.bindLong(_argIndex, offset);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
      final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
      final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
      final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
      final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
      final int _cursorIndexOfTvArchive = CursorUtil.getColumnIndexOrThrow(_cursor, "tv_archive");
      final int _cursorIndexOfTvArchiveDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "tvArchiveDuration");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
      final int _cursorIndexOfDisplayOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "displayOrder");
      final int _cursorIndexOfOriginalOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "originalOrder");
      final int _cursorIndexOfCustomName = CursorUtil.getColumnIndexOrThrow(_cursor, "customName");
      final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "isHidden");
      final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
      final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
      final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
      final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
      // At most limit entries.
      final List<ChaineTVEntity> _result = new ArrayList<ChaineTVEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ChaineTVEntity _item;
        _item = new ChaineTVEntity();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.userId = _cursor.getLong(_cursorIndexOfUserId);
        _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        // NULL groupId stays null.
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _item.groupId = null;
        } else {
          _item.groupId = _cursor.getLong(_cursorIndexOfGroupId);
        }
        _item.nom = _cursor.getString(_cursorIndexOfNom);
        _item.urlStream = _cursor.getString(_cursorIndexOfUrlStream);
        _item.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
        _item.tvgId = _cursor.getString(_cursorIndexOfTvgId);
        _item.setDateAjout(_cursor.getInt(_cursorIndexOfDateAjout));
        _item.setTvArchive(_cursor.getInt(_cursorIndexOfTvArchive));
        // NULL archive duration stays null.
        if (_cursor.isNull(_cursorIndexOfTvArchiveDuration)) {
          _item.setTvArchiveDuration(null);
        } else {
          _item.setTvArchiveDuration(_cursor.getInt(_cursorIndexOfTvArchiveDuration));
        }
        _item.setCategoryId(_cursor.getString(_cursorIndexOfCategoryId));
        if (_cursor.isNull(_cursorIndexOfDisplayOrder)) {
          _item.displayOrder = null;
        } else {
          _item.displayOrder = _cursor.getInt(_cursorIndexOfDisplayOrder);
        }
        if (_cursor.isNull(_cursorIndexOfOriginalOrder)) {
          _item.originalOrder = null;
        } else {
          _item.originalOrder = _cursor.getInt(_cursorIndexOfOriginalOrder);
        }
        _item.setCustomName(_cursor.getString(_cursorIndexOfCustomName));
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsHidden);
        // Always false here, as hidden rows are filtered out.
        _item.setHidden(_tmp != 0);
        _item.setIdGroupe(_cursor.getInt(_cursorIndexOfIdGroupe));
        _item.groupe = _cursor.getString(_cursorIndexOfGroupe);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsFavorite);
        // Non-zero favorite flag is true.
        _item.setFavorite(_tmp_1 != 0);
        _item.setGroupOrder(_cursor.getInt(_cursorIndexOfGroupOrder));
        // Kept in nom order.
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cleanup on every path.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same statement and binding as searchChannelsByDescription: a paged, nom-sorted LIKE search
   * over visible channels of one user's playlist.
   */
  @Override
  @NonNull
  public List<ChaineTVEntity> searchChannelsByTitle(final long userId, final long playlistId,
      @NonNull final String searchQuery, final int offset, final int limit) {
    // Matches on nom only.
    final String _sql = "SELECT * FROM chaines_tv WHERE userId = ? AND playlistId = ? AND nom LIKE ? AND isHidden = 0 ORDER BY nom ASC LIMIT ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 3;
    _statement.bindString(_argIndex, searchQuery);
    _argIndex = 4;
    // limit at 4 and offset at 5, as in the SQL.
    _statement.bindLong(_argIndex, limit);
    _argIndex = 5;
    _statement.bindLong(_argIndex, offset);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
      final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
      final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
      final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
      final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
      final int _cursorIndexOfTvArchive = CursorUtil.getColumnIndexOrThrow(_cursor, "tv_archive");
      final int _cursorIndexOfTvArchiveDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "tvArchiveDuration");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
      final int _cursorIndexOfDisplayOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "displayOrder");
      final int _cursorIndexOfOriginalOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "originalOrder");
      final int _cursorIndexOfCustomName = CursorUtil.getColumnIndexOrThrow(_cursor, "customName");
      final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "isHidden");
      final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
      final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
      final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
      final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
      // Page-sized list.
      final List<ChaineTVEntity> _result = new ArrayList<ChaineTVEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ChaineTVEntity _item;
        _item = new ChaineTVEntity();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.userId = _cursor.getLong(_cursorIndexOfUserId);
        _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        // NULL groupId stays null.
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _item.groupId = null;
        } else {
          _item.groupId = _cursor.getLong(_cursorIndexOfGroupId);
        }
        _item.nom = _cursor.getString(_cursorIndexOfNom);
        _item.urlStream = _cursor.getString(_cursorIndexOfUrlStream);
        _item.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
        _item.tvgId = _cursor.getString(_cursorIndexOfTvgId);
        _item.setDateAjout(_cursor.getInt(_cursorIndexOfDateAjout));
        _item.setTvArchive(_cursor.getInt(_cursorIndexOfTvArchive));
        // NULL archive duration stays null.
        if (_cursor.isNull(_cursorIndexOfTvArchiveDuration)) {
          _item.setTvArchiveDuration(null);
        } else {
          _item.setTvArchiveDuration(_cursor.getInt(_cursorIndexOfTvArchiveDuration));
        }
        _item.setCategoryId(_cursor.getString(_cursorIndexOfCategoryId));
        if (_cursor.isNull(_cursorIndexOfDisplayOrder)) {
          _item.displayOrder = null;
        } else {
          _item.displayOrder = _cursor.getInt(_cursorIndexOfDisplayOrder);
        }
        if (_cursor.isNull(_cursorIndexOfOriginalOrder)) {
          _item.originalOrder = null;
        } else {
          _item.originalOrder = _cursor.getInt(_cursorIndexOfOriginalOrder);
        }
        _item.setCustomName(_cursor.getString(_cursorIndexOfCustomName));
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsHidden);
        // Visible rows only, so false.
        _item.setHidden(_tmp != 0);
        _item.setIdGroupe(_cursor.getInt(_cursorIndexOfIdGroupe));
        _item.groupe = _cursor.getString(_cursorIndexOfGroupe);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsFavorite);
        // Non-zero favorite flag is true.
        _item.setFavorite(_tmp_1 != 0);
        _item.setGroupOrder(_cursor.getInt(_cursorIndexOfGroupOrder));
        // Kept in nom order.
        _result.add(_item);
      }
      return _result;
    } finally {
      // Releases cursor and query.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same statement and binding again: paged LIKE search on nom over visible channels of one user's
   * playlist, sorted by nom.
   */
  @Override
  @NonNull
  public List<ChaineTVEntity> searchChannelsOptimized(final long userId, final long playlistId,
      @NonNull final String searchQuery, final int offset, final int limit) {
    // Identical SQL to the two methods above.
    final String _sql = "SELECT * FROM chaines_tv WHERE userId = ? AND playlistId = ? AND nom LIKE ? AND isHidden = 0 ORDER BY nom ASC LIMIT ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 3;
    _statement.bindString(_argIndex, searchQuery);
    _argIndex = 4;
    // offset was passed first but binds second, after limit.
    _statement.bindLong(_argIndex, limit);
    _argIndex = 5;
    _statement.bindLong(_argIndex, offset);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
      final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
      final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
      final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
      final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
      final int _cursorIndexOfTvArchive = CursorUtil.getColumnIndexOrThrow(_cursor, "tv_archive");
      final int _cursorIndexOfTvArchiveDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "tvArchiveDuration");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
      final int _cursorIndexOfDisplayOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "displayOrder");
      final int _cursorIndexOfOriginalOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "originalOrder");
      final int _cursorIndexOfCustomName = CursorUtil.getColumnIndexOrThrow(_cursor, "customName");
      final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "isHidden");
      final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
      final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
      final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
      final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
      // At most limit entries.
      final List<ChaineTVEntity> _result = new ArrayList<ChaineTVEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ChaineTVEntity _item;
        _item = new ChaineTVEntity();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.userId = _cursor.getLong(_cursorIndexOfUserId);
        _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        // NULL groupId stays null.
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _item.groupId = null;
        } else {
          _item.groupId = _cursor.getLong(_cursorIndexOfGroupId);
        }
        _item.nom = _cursor.getString(_cursorIndexOfNom);
        _item.urlStream = _cursor.getString(_cursorIndexOfUrlStream);
        _item.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
        _item.tvgId = _cursor.getString(_cursorIndexOfTvgId);
        _item.setDateAjout(_cursor.getInt(_cursorIndexOfDateAjout));
        _item.setTvArchive(_cursor.getInt(_cursorIndexOfTvArchive));
        // NULL archive duration stays null.
        if (_cursor.isNull(_cursorIndexOfTvArchiveDuration)) {
          _item.setTvArchiveDuration(null);
        } else {
          _item.setTvArchiveDuration(_cursor.getInt(_cursorIndexOfTvArchiveDuration));
        }
        _item.setCategoryId(_cursor.getString(_cursorIndexOfCategoryId));
        if (_cursor.isNull(_cursorIndexOfDisplayOrder)) {
          _item.displayOrder = null;
        } else {
          _item.displayOrder = _cursor.getInt(_cursorIndexOfDisplayOrder);
        }
        if (_cursor.isNull(_cursorIndexOfOriginalOrder)) {
          _item.originalOrder = null;
        } else {
          _item.originalOrder = _cursor.getInt(_cursorIndexOfOriginalOrder);
        }
        _item.setCustomName(_cursor.getString(_cursorIndexOfCustomName));
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsHidden);
        // Visible rows only, so false.
        _item.setHidden(_tmp != 0);
        _item.setIdGroupe(_cursor.getInt(_cursorIndexOfIdGroupe));
        _item.groupe = _cursor.getString(_cursorIndexOfGroupe);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsFavorite);
        // Non-zero favorite flag is true.
        _item.setFavorite(_tmp_1 != 0);
        _item.setGroupOrder(_cursor.getInt(_cursorIndexOfGroupOrder));
        // Kept in nom order.
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cleanup on every path.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same statement once more, but the parameters come in limit, offset order; both still reach
   * placeholders 4 and 5.
   */
  @Override
  @NonNull
  public List<ChaineTVEntity> searchChannelsPaginated(final long userId, final long playlistId,
      @NonNull final String searchQuery, final int limit, final int offset) {
    // Identical SQL to the scoped nom searches above.
    final String _sql = "SELECT * FROM chaines_tv WHERE userId = ? AND playlistId = ? AND nom LIKE ? AND isHidden = 0 ORDER BY nom ASC LIMIT ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 3;
    _statement.bindString(_argIndex, searchQuery);
    _argIndex = 4;
    // limit at 4, matching both the parameter and the SQL order.
    _statement.bindLong(_argIndex, limit);
    _argIndex = 5;
    // offset at 5. Example: limit 20 with offset 0 gives the first page, offset 20 the second.
    _statement.bindLong(_argIndex, offset);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
      final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
      final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
      final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
      final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
      final int _cursorIndexOfTvArchive = CursorUtil.getColumnIndexOrThrow(_cursor, "tv_archive");
      final int _cursorIndexOfTvArchiveDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "tvArchiveDuration");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
      final int _cursorIndexOfDisplayOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "displayOrder");
      final int _cursorIndexOfOriginalOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "originalOrder");
      final int _cursorIndexOfCustomName = CursorUtil.getColumnIndexOrThrow(_cursor, "customName");
      final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "isHidden");
      final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
      final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
      final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
      final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
      // Page-sized list.
      final List<ChaineTVEntity> _result = new ArrayList<ChaineTVEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ChaineTVEntity _item;
        _item = new ChaineTVEntity();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.userId = _cursor.getLong(_cursorIndexOfUserId);
        _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        // NULL groupId stays null.
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _item.groupId = null;
        } else {
          _item.groupId = _cursor.getLong(_cursorIndexOfGroupId);
        }
        _item.nom = _cursor.getString(_cursorIndexOfNom);
        _item.urlStream = _cursor.getString(_cursorIndexOfUrlStream);
        _item.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
        _item.tvgId = _cursor.getString(_cursorIndexOfTvgId);
        _item.setDateAjout(_cursor.getInt(_cursorIndexOfDateAjout));
        _item.setTvArchive(_cursor.getInt(_cursorIndexOfTvArchive));
        // NULL archive duration stays null.
        if (_cursor.isNull(_cursorIndexOfTvArchiveDuration)) {
          _item.setTvArchiveDuration(null);
        } else {
          _item.setTvArchiveDuration(_cursor.getInt(_cursorIndexOfTvArchiveDuration));
        }
        _item.setCategoryId(_cursor.getString(_cursorIndexOfCategoryId));
        if (_cursor.isNull(_cursorIndexOfDisplayOrder)) {
          _item.displayOrder = null;
        } else {
          _item.displayOrder = _cursor.getInt(_cursorIndexOfDisplayOrder);
        }
        if (_cursor.isNull(_cursorIndexOfOriginalOrder)) {
          _item.originalOrder = null;
        } else {
          _item.originalOrder = _cursor.getInt(_cursorIndexOfOriginalOrder);
        }
        _item.setCustomName(_cursor.getString(_cursorIndexOfCustomName));
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsHidden);
        // Visible rows only, so false.
        _item.setHidden(_tmp != 0);
        _item.setIdGroupe(_cursor.getInt(_cursorIndexOfIdGroupe));
        _item.groupe = _cursor.getString(_cursorIndexOfGroupe);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsFavorite);
        // Non-zero favorite flag is true.
        _item.setFavorite(_tmp_1 != 0);
        _item.setGroupOrder(_cursor.getInt(_cursorIndexOfGroupOrder));
        // Kept in nom order.
        _result.add(_item);
      }
      return _result;
    } finally {
      // Releases cursor and query.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Overwrites every column of the row matching the entity's id, userId and playlistId, in a
   * transaction; with no matching row the table is left unchanged and no error is raised.
   */
  @Override
  public void update(@NonNull final ChaineTVEntity channel) {
    __db.assertNotSuspendingTransaction();
    // Single update, own transaction.
    __db.beginTransaction();
    try {
      // handle binds all twenty values plus the three key values; the changed-row count is not
      // returned.
      __updateAdapterOfChaineTVEntity.handle(channel);
      __db.setTransactionSuccessful();
    } finally {
      // Rolls back if the update threw.
      __db.endTransaction();
    }
  }

  /**
   * Sets the custom name of one channel in one user's playlist.
   */
  @Override
  public void updateChannelCustomName(final long userId, final long playlistId, final int channelId,
      final String customName) {
    __db.assertNotSuspendingTransaction();
    // Shared statement; the outer finally releases it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateChannelCustomName.acquire();
    int _argIndex = 1;
    // customName binds first because SET comes before WHERE in the SQL.
    _stmt.bindString(_argIndex, customName);
    _argIndex = 2;
    // Then the key triple: userId, playlistId, channel id.
    _stmt.bindLong(_argIndex, userId);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, playlistId);
    _argIndex = 4;
    _stmt.bindLong(_argIndex, channelId);
    try {
      __db.beginTransaction();
      try {
        // Changes at most the rows matching the triple; no match changes nothing.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      // Returns the statement for reuse.
      __preparedStmtOfUpdateChannelCustomName.release(_stmt);
    }
  }

  /**
   * Moves one channel to a given displayOrder without touching the others, so two channels can end
   * up sharing a value; the listing sort then splits them by originalOrder and nom.
   */
  @Override
  public void updateChannelDisplayOrder(final long userId, final long playlistId,
      final int channelId, final int displayOrder) {
    __db.assertNotSuspendingTransaction();
    // Shared statement, released in the outer finally.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateChannelDisplayOrder.acquire();
    int _argIndex = 1;
    // The new order is placeholder 1.
    _stmt.bindLong(_argIndex, displayOrder);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, userId);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, playlistId);
    _argIndex = 4;
    _stmt.bindLong(_argIndex, channelId);
    try {
      __db.beginTransaction();
      try {
        // Executes inside its own transaction.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      // Hands the statement back.
      __preparedStmtOfUpdateChannelDisplayOrder.release(_stmt);
    }
  }

  /**
   * Shows or hides one channel; hidden channels drop out of the visible listings, counts and
   * scoped searches above.
   */
  @Override
  public void updateChannelHiddenState(final long userId, final long playlistId,
      final int channelId, final boolean isHidden) {
    __db.assertNotSuspendingTransaction();
    // Shared statement, released in the outer finally.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateChannelHiddenState.acquire();
    int _argIndex = 1;
    // true is stored as 1 and false as 0.
    final int _tmp = isHidden ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    // Key triple follows the flag.
    _stmt.bindLong(_argIndex, userId);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, playlistId);
    _argIndex = 4;
    _stmt.bindLong(_argIndex, channelId);
    try {
      __db.beginTransaction();
      try {
        // No match changes nothing.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      // Returns the statement for reuse.
      __preparedStmtOfUpdateChannelHiddenState.release(_stmt);
    }
  }

  /**
   * Runs the interface's default body for the whole list inside one transaction and returns its
   * count unchanged.
   */
  @Override
  public int updateChannelsIncremental(final List<ChaineTVEntity> channels) {
    // No suspending-transaction guard here, unlike the single-statement writes.
    __db.beginTransaction();
    try {
      // An exception from the default body skips the success mark, so endTransaction rolls back
      // everything it wrote.
      final int _result = ChaineTVDao.super.updateChannelsIncremental(channels);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Ends the transaction after the return value has been computed.
      __db.endTransaction();
    }
  }

  /**
   * Shows or hides every channel with this groupId in one user's playlist with a single statement.
   */
  @Override
  public void updateGroupHiddenState(final long userId, final long playlistId, final long groupId,
      final boolean isHidden) {
    __db.assertNotSuspendingTransaction();
    // Shared statement, released in the outer finally.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateGroupHiddenState.acquire();
    int _argIndex = 1;
    // The flag is written as 1 or 0.
    final int _tmp = isHidden ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, userId);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, playlistId);
    _argIndex = 4;
    // groupId is placeholder 4, after userId and playlistId.
    _stmt.bindLong(_argIndex, groupId);
    try {
      __db.beginTransaction();
      try {
        // One UPDATE covers every channel of the group.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      // Hands the statement back.
      __preparedStmtOfUpdateGroupHiddenState.release(_stmt);
    }
  }

  /**
   * Gives every row named groupName the same group_order, across users and playlists.
   */
  @Override
  public void updateGroupOrder(@NonNull final String groupName, final int order) {
    __db.assertNotSuspendingTransaction();
    // Shared statement, released in the outer finally.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateGroupOrder.acquire();
    int _argIndex = 1;
    // The order value is placeholder 1, the group name placeholder 2.
    _stmt.bindLong(_argIndex, order);
    _argIndex = 2;
    _stmt.bindString(_argIndex, groupName);
    try {
      __db.beginTransaction();
      try {
        // Rows whose groupe differs by any character are not touched.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      // Returns the statement for reuse.
      __preparedStmtOfUpdateGroupOrder.release(_stmt);
    }
  }

  /**
   * Runs the interface's default body for the whole batch inside one transaction, so a failure
   * part way rolls back every order it had already written.
   */
  @Override
  public void updateGroupOrdersBatch(@NonNull final List<Object[]> groupOrders) {
    // No suspending-transaction guard before this transaction.
    __db.beginTransaction();
    try {
      // The default body's writes share this one transaction.
      ChaineTVDao.super.updateGroupOrdersBatch(groupOrders);
      __db.setTransactionSuccessful();
    } finally {
      // Commits only if the batch finished and was marked successful.
      __db.endTransaction();
    }
  }

}
