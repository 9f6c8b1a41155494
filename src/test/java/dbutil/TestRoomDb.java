package dbutil;

import androidx.room.RoomDatabase;

/** Test helper: a Room database holding the tables of the films, playlists and reminders DAOs. */
public abstract class TestRoomDb extends RoomDatabase {
}
