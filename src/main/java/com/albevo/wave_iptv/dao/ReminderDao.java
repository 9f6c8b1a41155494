package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.ReminderEntity;

import org.threeten.bp.LocalDateTime;

import java.util.ArrayList;

/**
 * Program reminders keyed by user and program id; markNotified flags a reminder that has already
 * fired.
 */
public interface ReminderDao {
    // Opérations pour les rappels
    void insertReminder(ReminderEntity reminder);

    default void insert(ReminderEntity reminder) {
        insertReminder(reminder);
    }

    void deleteReminder(long userId, long programId);

    ArrayList<ReminderEntity> listBefore(long userId, LocalDateTime now);

    ArrayList<ReminderEntity> listForUser(long userId);

    ReminderEntity findByTime(long userId, LocalDateTime programTime);

    void deleteForUser(long userId);

    void updateReminder(ReminderEntity reminder1);

    ReminderEntity findReminder(long userId, long programId);

    void markNotified(long userId, long programId);

    /** Removes every reminder of the user for one playlist (the playlist's content is deleted). */
    default void deleteForPlaylist(long userId, long playlistId) {
        for (ReminderEntity reminder : listForUser(userId)) {
            if (reminder.playlistId == playlistId) deleteReminder(userId, reminder.id);
        }
    }

    /** Turns off the reminder with this id on this channel; it stays listed, inactive. */
    void cancelReminder(long channelId, long reminderId);

    // --- app-live: the TV player's reminder check (ChannelActionTask) ---
    /** The user's next active reminder scheduled after now, or null (the next check's time). */
    default ReminderEntity getActive(long userId, LocalDateTime now) {
        ReminderEntity next = null;
        for (ReminderEntity reminder : listForUser(userId)) {
            if (reminder.isActive && reminder.scheduledAt != null && reminder.scheduledAt.isAfter(now)
                    && (next == null || reminder.scheduledAt.isBefore(next.scheduledAt))) {
                next = reminder;
            }
        }
        return next;
    }
}
