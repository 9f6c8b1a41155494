/*
 * Keeps a per-run memory of which locked groups each user has opened in each playlist, answers
 * parental-PIN and lock questions from the Room database, and also serves as the custom group
 * entries DAO. The two roles come from different constructors: getInstance builds the session
 * store with a main-thread Handler and a single background executor, while the database
 * constructor builds only the Room adapters. Lock lookups go through the executor to
 * SearchSyncTask, which reads this store, and lock changes post their callback back to the main
 * looper. The DAO methods each open their own Room transaction or pooled query and close it before
 * returning.
 */
package app.session;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.AppDatabase_Impl;
import com.albevo.wave_iptv.dao.CustomGroupEntryDao;
import com.albevo.wave_iptv.entity.CustomGroupEntryEntity;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.GroupVisibilityEntity;
import com.albevo.wave_iptv.entity.ParentalCodeEntity;
import com.albevo.wave_iptv.utils.Converters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.database2.EpgAndGroupSql;
import app.epg.EntityInsertAdapter;
import app.epg.EntityWriteAdapter;
import app.epg.GroupUnlockCallback;
import app.epg.SearchSyncTask;
import app.epg.UpdateStatement;

/**
 * Group access of the live guide and the films screen: the locked groups that a user has unlocked
 * in a playlist (kept while the app runs, keyed by {@link #buildKey}), the group visibility maps
 * of the settings list, and the lookups behind them. The shrunk build also shares this class with
 * the custom group entries DAO of AppDatabase (the constructor taking the database).
 */
public final class EpgStore implements CustomGroupEntryDao {
    /**
     * Volatile so that a thread seeing a non-null value in getInstance also sees the fully built
     * store.
     */
    private static volatile EpgStore instance;

    /** Unlocked group ids per "userId:playlistId". */
    public final ConcurrentHashMap<String, Set<Long>> entries = new ConcurrentHashMap<>();
    /** Group visibility maps per "userId:playlistId", as the settings list last loaded them. */
    public final ConcurrentHashMap<String, Map<String, Boolean>> cache = new ConcurrentHashMap<>();
    /** The group lock DAO (access role). */
    public final Object lockDao;
    /**
     * Holds a Handler on the main looper, cast back to Handler where callbacks are posted; it is
     * null in a DAO-role instance.
     */
    public final Object mainHandler;
    /**
     * Both constructors set this, so the session methods and the DAO methods share one database.
     */
    private final AppDatabase appDatabase;
    /**
     * A single thread, so lock lookups and lock writes run one at a time in the order they were
     * submitted; it is null in a DAO-role instance, where fetchFavorite and updateGroupVisibility
     * cannot be used.
     */
    private final ExecutorService executor;

    // DAO role.
    private final RoomDatabase database;
    /**
     * Built from the database with the argument 10; insertEntry and insertEntries depend on it, so
     * it must exist before any insert.
     */
    private final EntityInsertionAdapter<Object> insertAdapter;
    /**
     * Used only by removeEntry; null in the session-role instance, like the other DAO fields.
     */
    private final EntityDeletionOrUpdateAdapter<Object> deleteAdapter;

    /**
     * The session-role constructor leaves database and both adapters null, so the DAO methods need
     * an instance made with the database constructor.
     */
    private EpgStore(Context context) {
        appDatabase = AppDatabase.getInstance(context.getApplicationContext());
        lockDao = appDatabase != null ? appDatabase.groupLockDao() : null;
        mainHandler = new Handler(Looper.getMainLooper());
        executor = Executors.newSingleThreadExecutor();
        database = null;
        insertAdapter = null;
        deleteAdapter = null;
    }

    /** The custom group entries DAO of the database. */
    public EpgStore(AppDatabase_Impl db) {
        appDatabase = db;
        lockDao = null;
        mainHandler = null;
        executor = null;
        database = db;
        insertAdapter = new EntityInsertAdapter(db, 10);
        deleteAdapter = new EntityWriteAdapter(db, 10);
    }

    /**
     * Double-checked locking: the local copy saves a second volatile read on the fast path, and
     * the check inside the lock stops two racing threads from each building a store.
     */
    public static EpgStore getInstance(Context context) {
        EpgStore local = instance;
        if (local == null) {
            synchronized (EpgStore.class) {
                local = instance;
                if (local == null) {
                    local = new EpgStore(context);
                    instance = local;
                }
            }
        }
        return local;
    }

    /**
     * For example user 3 and playlist 7 give "3:7"; entries and cache both use this key.
     */
    public static String buildKey(long userId, long playlistId) {
        return userId + ":" + playlistId;
    }

    /**
     * Creates the set on first use. If another thread stores a set between the get and
     * putIfAbsent, that set is used instead, so neither thread's grant is lost. The set is backed
     * by a ConcurrentHashMap, so it can be added to and read from different threads.
     */
    private Set<Long> unlocked(long userId, long playlistId) {
        Set<Long> set = entries.get(buildKey(userId, playlistId));
        if (set == null) {
            set = Collections.newSetFromMap(new ConcurrentHashMap<>());
            Set<Long> previous = entries.putIfAbsent(buildKey(userId, playlistId), set);
            if (previous != null) set = previous;
        }
        return set;
    }

    /** The PIN was given for the group: it stays open for the user and playlist. */
    public void recordGrant(long userId, long playlistId, long groupId) {
        // Duplicate grants are harmless because the set keeps one copy of each group id.
        unlocked(userId, playlistId).add(groupId);
    }

    /**
     * Same effect as recordGrant.
     */
    public void markUnlocked(long userId, long playlistId, long groupId) {
        recordGrant(userId, playlistId, groupId);
    }

    /**
     * Same effect as recordGrant.
     */
    public void selectGroup(long userId, long playlistId, long groupId) {
        recordGrant(userId, playlistId, groupId);
    }

    /** Records the looked-up lock state: an unlocked group is cached as open. */
    public void cacheLockState(long userId, long groupId, long playlistId, boolean locked) {
        // The parameter order here is user, group, playlist, unlike most methods in this class. A
        // locked answer removes the group without creating an empty set for the key, and an
        // unlocked answer adds it.
        if (locked) {
            Set<Long> set = entries.get(buildKey(userId, playlistId));
            if (set != null) set.remove(groupId);
        } else {
            unlocked(userId, playlistId).add(groupId);
        }
    }

    /** Looks up whether the group is locked, off the main thread; the callback gets the answer. */
    public void fetchFavorite(long userId, long playlistId, long groupId, GroupUnlockCallback callback) {
        // SearchSyncTask gets this store, so its result can be recorded through cacheLockState.
        // The answer reaches the callback after the queued work ahead of it has finished.
        executor.execute(new SearchSyncTask(this, userId, groupId, playlistId, callback));
    }

    /** The user's group visibility (group id to visible). */
    public LinkedHashMap isVisible(long userId) {
        // Runs the database query on the calling thread and returns the DAO's map unchanged.
        return appDatabase.groupVisibilityDao().mapVisibility(userId);
    }

    /** Saves a group's visibility for the user, then runs the callback on the main thread. */
    /**
     * Sets the group's parental lock (group_locks, read by the films screen and the live guide):
     * locked inserts the lock and closes a group opened earlier in this session, else the lock
     * goes; the callback then runs on the main thread.
     */
    public void updateGroupVisibility(app.epg.RecordHolder group, boolean locked, long userId, long playlistId, Runnable callback) {
        // The group's timestamp field serves as the group id in both the lock row and the session
        // set.
        final long groupKey = group.timestamp;
        executor.execute(() -> {
            // After a lock is inserted, the group is also removed from the session's open set, so
            // a group opened earlier must be unlocked again. Removing a lock does not change the
            // open set.
            if (locked) {
                appDatabase.groupLockDao().insertLock(new com.albevo.wave_iptv.entity.GroupLockEntity(userId, playlistId, groupKey, true));
                cacheLockState(userId, groupKey, playlistId, true);
            } else {
                appDatabase.groupLockDao().deleteLock(userId, groupKey, playlistId);
            }
            // The callback is posted only after the database write, so it sees the new lock state.
            if (callback != null) ((Handler) mainHandler).post(callback);
        });
    }

    /** True when the user protects their profile with an active parental PIN. */
    public boolean hasContent(long userId) {
        // A user without a parental code row, or with an inactive one, gets false.
        ParentalCodeEntity code = appDatabase.parentalCodeDao().findByUser(userId);
        return code != null && code.isActive;
    }

    /**
     * Same answer as hasContent.
     */
    public boolean contains(long userId) {
        return hasContent(userId);
    }

    /**
     * Same answer as hasContent.
     */
    public boolean containsUser(long userId) {
        return hasContent(userId);
    }

    // ---------------------------------------------------------------- custom group entries DAO

    private int runStatement(SharedSQLiteStatement shared, Object... args) {
        // Arguments bind in order starting at index 1. null binds NULL, a String binds as text,
        // and anything else must be a Number and binds as a long. Any other type fails the cast.
        SupportSQLiteStatement stmt = shared.acquire();
        for (int i = 0; i < args.length; i++) {
            Object value = args[i];
            if (value == null) stmt.bindNull(i + 1);
            else if (value instanceof String) stmt.bindString(i + 1, (String) value);
            else stmt.bindLong(i + 1, ((Number) value).longValue());
        }
        // Each call runs one statement in its own transaction and returns the affected row count
        // from executeUpdateDelete.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            int rows = stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
            return rows;
        } finally {
            // The transaction ends before the statement is released, and both happen even if the
            // update throws. Without setTransactionSuccessful having run, ending the transaction
            // rolls the update back.
            database.endTransaction();
            shared.release(stmt);
        }
    }

    /**
     * Column indices are looked up once by name before the loop, and a missing column throws.
     * Closing the cursor and releasing the pooled query in finally returns the query to Room's
     * pool even when reading fails.
     */
    private ArrayList<CustomGroupEntryEntity> readEntries(RoomSQLiteQuery query) {
        database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(database, query, false, null);
        try {
            int id = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int groupId = CursorUtil.getColumnIndexOrThrow(cursor, "groupId");
            int contentType = CursorUtil.getColumnIndexOrThrow(cursor, "contentType");
            int contentId = CursorUtil.getColumnIndexOrThrow(cursor, "contentId");
            int playlistId = CursorUtil.getColumnIndexOrThrow(cursor, "playlistId");
            int userId = CursorUtil.getColumnIndexOrThrow(cursor, "userId");
            int addedAt = CursorUtil.getColumnIndexOrThrow(cursor, "addedAt");
            int position = CursorUtil.getColumnIndexOrThrow(cursor, "position");
            ArrayList<CustomGroupEntryEntity> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                CustomGroupEntryEntity entry = new CustomGroupEntryEntity();
                entry.id = cursor.getLong(id);
                entry.groupId = cursor.getLong(groupId);
                entry.contentType = cursor.getString(contentType);
                entry.contentId = cursor.getLong(contentId);
                entry.playlistId = cursor.getLong(playlistId);
                entry.userId = cursor.getLong(userId);
                // A NULL addedAt goes to the converter as null rather than as 0.
                entry.addedAt = Converters.fromTimestamp(cursor.isNull(addedAt) ? null : cursor.getLong(addedAt));
                entry.position = cursor.getInt(position);
                result.add(entry);
            }
            return result;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Reads the first column of the first row; a query with no rows gives 0.
     */
    private int readCount(RoomSQLiteQuery query) {
        database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(database, query, false, null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Runs the UpdateStatement built with argument 26, bound to the group id only, and ignores the
     * row count.
     */
    @Override
    public void deleteForGroup(long customGroupId) {
        runStatement(new UpdateStatement(database, 26), customGroupId);
    }

    /**
     * Entries with the same position are ordered by id, so the list order is stable.
     */
    @Override
    public ArrayList<CustomGroupEntryEntity> listForGroup(long customGroupId) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM custom_group_entries WHERE groupId = ? ORDER BY position ASC, id ASC", 1);
        query.bindLong(1, customGroupId);
        return readEntries(query);
    }

    @Override
    public int countForGroup(long customGroupId) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM custom_group_entries WHERE groupId = ?", 1);
        query.bindLong(1, customGroupId);
        return readCount(query);
    }

    /**
     * Returns the id the adapter reports for the new row. If the insert throws, the transaction is
     * not marked successful and is rolled back.
     */
    @Override
    public long insertEntry(CustomGroupEntryEntity entity) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            long id = insertAdapter.insertAndReturnId(entity);
            database.setTransactionSuccessful();
            return id;
        } finally {
            database.endTransaction();
        }
    }

    /** Removes the group's entries of this playlist and type whose content ids are listed; returns how many went. */
    @Override
    public int updateFromList(long groupId, long playlistId, String type, List names) {
        // One statement object is shared by every id in the list. Each runStatement call acquires
        // and releases it and runs in its own transaction, so ids processed before a failure stay
        // removed. Non-numeric items are skipped, and an empty list returns 0. The arguments bind
        // as group, type, content id, then playlist.
        UpdateStatement shared = new UpdateStatement(database, 27);
        int count = 0;
        for (int i = 0; i < names.size(); i++) {
            Object id = names.get(i);
            if (id instanceof Number) {
                count += runStatement(shared, groupId, type, id, playlistId);
            }
        }
        return count;
    }

    /**
     * The whole batch goes in one transaction, so one failing entity rolls back all of them.
     */
    @Override
    public void insertEntries(ArrayList entries) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            insertAdapter.insert((Iterable<Object>) entries);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * UPPER on both sides makes the type match case-insensitive; for example "movie" matches a
     * stored "MOVIE".
     */
    @Override
    public ArrayList<CustomGroupEntryEntity> listByKey(long userId, long playlistId, String type) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM custom_group_entries WHERE userId = ? AND playlistId = ? AND UPPER(contentType) = UPPER(?) ORDER BY groupId ASC, position ASC", 3);
        query.bindLong(1, userId);
        query.bindLong(2, playlistId);
        query.bindString(3, type);
        return readEntries(query);
    }

    /** Renames the custom group [id]. */
    @Override
    public void updateName(long id, long playlistId, long userId, String name) {
        // Binds only the new name and the group id; the playlist and user arguments are not bound.
        runStatement(new EpgAndGroupSql(database, 25), name, id);
    }

    /**
     * Only id and groupId are set on the entity passed to the adapter, and the removal runs inside
     * its own transaction.
     */
    @Override
    public void removeEntry(int entryId, long groupId) {
        CustomGroupEntryEntity entry = new CustomGroupEntryEntity();
        entry.id = entryId;
        entry.groupId = groupId;
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            deleteAdapter.handle(entry);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public int countForUser(long userId, long playlistId) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM custom_group_entries WHERE userId = ? AND playlistId = ?", 2);
        query.bindLong(1, userId);
        query.bindLong(2, playlistId);
        return readCount(query);
    }

    /**
     * Counts across every user of the playlist.
     */
    @Override
    public int countForPlaylist(long playlistId) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM custom_group_entries WHERE playlistId = ?", 1);
        query.bindLong(1, playlistId);
        return readCount(query);
    }

    /**
     * LIMIT 1 with the same case-insensitive type match as listByKey; no matching row gives null.
     */
    @Override
    public CustomGroupEntryEntity findEntry(long groupId, long playlistId, long contentId, String type) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM custom_group_entries WHERE groupId = ? AND playlistId = ? AND contentId = ? AND UPPER(contentType) = UPPER(?) LIMIT 1", 4);
        query.bindLong(1, groupId);
        query.bindLong(2, playlistId);
        query.bindLong(3, contentId);
        query.bindString(4, type);
        ArrayList<CustomGroupEntryEntity> rows = readEntries(query);
        return rows.isEmpty() ? null : rows.get(0);
    }

    @Override
    public int countByKey(long userId, long playlistId, String type) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM custom_group_entries WHERE userId = ? AND playlistId = ? AND UPPER(contentType) = UPPER(?)", 3);
        query.bindLong(1, userId);
        query.bindLong(2, playlistId);
        query.bindString(3, type);
        return readCount(query);
    }

    // --- app-live: custom-order mode of the channel visibility screen (ChannelVisibilityTask) ---

    @Override
    public void updatePosition(int position, long entryId) {
        // Binds position first and entry id second, in that order.
        runStatement(new UpdateStatement(database, 29), position, entryId);
    }
}
