/*
 * Stores and queries a user's programme reminders with SQL through RoomSql, converting each row to
 * a ReminderEntity in readRow. Inserts and updates share one ordered value list built by values,
 * which must line up with the 16 names in COLUMNS. LocalDateTime values are turned into epoch
 * millis by treating them as UTC, and readRow converts back the same way, so a stored time reads
 * back unchanged. Reminders become inactive through markNotified or cancelReminder rather than
 * being deleted, and listBefore only returns active ones.
 */
package com.albevo.wave_iptv.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import com.albevo.wave_iptv.entity.ReminderEntity;

import dbutil.RoomSql;

import org.threeten.bp.Instant;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneOffset;

import java.util.ArrayList;

import static dbutil.RoomSql.getInt;
import static dbutil.RoomSql.getLong;
import static dbutil.RoomSql.getString;

/**
 * The app's ReminderDao (the name AppDatabase_Impl hands out), over the {@code reminders} table.
 * A reminder's program id is its row id; {@code scheduledAt} is stored as UTC epoch millis, as the
 * shared insert and update adapters write it. A notified reminder is kept, marked inactive.
 */
public final class ReminderDao_Impl implements ReminderDao {

    /**
     * Order matters: values and updateReminder both depend on this exact sequence of 16 names.
     */
    private static final String COLUMNS = "`userId`,`contentType`,`contentId`,`playlistId`,`channelId`,`groupId`,"
            + "`isCustomGroupContext`,`title`,`programStartUtcMillis`,`programEndUtcMillis`,`channelName`,"
            + "`channelLogoUrl`,`scheduledAt`,`isRecurring`,`note`,`isActive`";

    private final RoomDatabase db;

    public ReminderDao_Impl(RoomDatabase db) {
        this.db = db;
    }

    @Override
    public void insertReminder(ReminderEntity reminder) {
        // The id is placed first so it lines up with the leading nullif placeholder ahead of the
        // 16 column values.
        Object[] values = RoomSql.concat(java.util.List.of(reminder.id), values(reminder));
        // nullif(?, 0): a new reminder (id 0) gets its id from SQLite.
        long id = RoomSql.insert(db, "INSERT OR REPLACE INTO `reminders` (`id`," + COLUMNS + ") VALUES (nullif(?, 0),"
                + RoomSql.placeholders(16) + ")", values);
        // Writes the generated id back only for a new reminder, so id 0 becomes the returned row
        // id.
        if (reminder.id == 0) reminder.id = id;
    }

    @Override
    public void deleteReminder(long userId, long programId) {
        RoomSql.execute(db, "DELETE FROM reminders WHERE userId = ? AND id = ?", userId, programId);
    }

    @Override
    public ArrayList<ReminderEntity> listBefore(long userId, LocalDateTime now) {
        // Rows with a NULL scheduledAt are never due; due reminders come earliest first, so with
        // now at 1500 ms a reminder at 1000 is returned and one at 2000 is not.
        return RoomSql.query(db, ReminderDao_Impl::readRow, "SELECT * FROM reminders WHERE userId = ? AND isActive = 1"
                + " AND scheduledAt IS NOT NULL AND scheduledAt <= ? ORDER BY scheduledAt", userId, toMillis(now));
    }

    @Override
    public ArrayList<ReminderEntity> listForUser(long userId) {
        return RoomSql.query(db, ReminderDao_Impl::readRow,
                "SELECT * FROM reminders WHERE userId = ? ORDER BY programStartUtcMillis", userId);
    }

    @Override
    public ReminderEntity findByTime(long userId, LocalDateTime programTime) {
        // Matches the start time to the millisecond, so a programTime with a different seconds
        // value finds nothing.
        return RoomSql.first(db, ReminderDao_Impl::readRow, "SELECT * FROM reminders WHERE userId = ? AND programStartUtcMillis = ? LIMIT 1",
                userId, toMillis(programTime));
    }

    @Override
    public void deleteForUser(long userId) {
        RoomSql.execute(db, "DELETE FROM reminders WHERE userId = ?", userId);
    }

    @Override
    public void updateReminder(ReminderEntity reminder) {
        StringBuilder set = new StringBuilder();
        // The column names contain no commas, so the split yields the same 16 names, each becoming
        // "`name` = ?" joined by commas.
        for (String column : COLUMNS.split(",")) {
            if (set.length() > 0) set.append(',');
            set.append(column).append(" = ?");
        }
        // The id goes after the 16 values to bind the WHERE placeholder; a missing row updates
        // nothing.
        RoomSql.execute(db, "UPDATE OR ABORT `reminders` SET " + set + " WHERE `id` = ?",
                RoomSql.concat(java.util.Arrays.asList(values(reminder)), reminder.id));
    }

    @Override
    public ReminderEntity findReminder(long userId, long programStartUtcMillis) {
        // The reminder check's lookup: the user's reminder for a programme starting then.
        return RoomSql.first(db, ReminderDao_Impl::readRow, "SELECT * FROM reminders WHERE userId = ? AND programStartUtcMillis = ? LIMIT 1",
                userId, programStartUtcMillis);
    }

    @Override
    public void markNotified(long userId, long programId) {
        RoomSql.execute(db, "UPDATE reminders SET isActive = 0 WHERE userId = ? AND id = ?", userId, programId);
    }

    private static Long toMillis(LocalDateTime time) {
        // A null time maps to a NULL column; the value is read as UTC, not the device's zone.
        return time == null ? null : time.toInstant(ZoneOffset.UTC).toEpochMilli();
    }

    /** The 16 values of {@link #COLUMNS}, in order. */
    private static Object[] values(ReminderEntity r) {
        return new Object[] {r.userId, r.contentType, r.contentId, r.playlistId, r.channelId, r.groupId,
                r.isCustomGroupContext, r.title, r.programStartUtcMillis, r.programEndUtcMillis, r.channelName,
                r.channelLogoUrl, toMillis(r.scheduledAt), r.isRecurring, r.note, r.isActive};
    }

    private static ReminderEntity readRow(Cursor c) {
        ReminderEntity r = new ReminderEntity();
        Long id = getLong(c, "id");
        r.id = id == null ? 0 : id;
        Long userId = getLong(c, "userId");
        r.userId = userId == null ? 0 : userId;
        r.contentType = getString(c, "contentType");
        r.contentId = getString(c, "contentId");
        Long playlistId = getLong(c, "playlistId");
        // Missing playlist and group ids become -1, while missing ids, user ids and times become
        // 0.
        r.playlistId = playlistId == null ? -1 : playlistId;
        r.channelId = getInt(c, "channelId");
        Long groupId = getLong(c, "groupId");
        r.groupId = groupId == null ? -1 : groupId;
        r.isCustomGroupContext = getInt(c, "isCustomGroupContext") != 0;
        r.title = getString(c, "title");
        Long start = getLong(c, "programStartUtcMillis");
        r.programStartUtcMillis = start == null ? 0 : start;
        Long end = getLong(c, "programEndUtcMillis");
        r.programEndUtcMillis = end == null ? 0 : end;
        r.channelName = getString(c, "channelName");
        r.channelLogoUrl = getString(c, "channelLogoUrl");
        Long scheduled = getLong(c, "scheduledAt");
        // Reverses toMillis with UTC, so a stored value reads back as the same LocalDateTime.
        r.scheduledAt = scheduled == null ? null
                : LocalDateTime.ofInstant(Instant.ofEpochMilli(scheduled), ZoneOffset.UTC);
        r.isRecurring = getInt(c, "isRecurring") != 0;
        r.note = getString(c, "note");
        r.isActive = getInt(c, "isActive") != 0;
        return r;
    }

    @Override
    public void cancelReminder(long channelId, long reminderId) {
        // Unlike markNotified, this matches on channel rather than user.
        RoomSql.execute(db, "UPDATE reminders SET isActive = 0 WHERE channelId = ? AND id = ?", channelId, reminderId);
    }
}
