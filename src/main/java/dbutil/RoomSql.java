package dbutil;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The Room runtime calls shared by the hand-written DAO classes: a query with bound values read
 * row by row, a count, and a write in a transaction. Values are always bound, never spliced in.
 */
public final class RoomSql {

    /** Reads the cursor's current row. */
    public interface RowReader<T> {
        T read(Cursor cursor);
    }

    private RoomSql() {}

    public static <T> ArrayList<T> query(RoomDatabase db, RowReader<T> reader, String sql, Object... args) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, args.length);
        bind(query, args);
        try {
            return query(db, reader, query);
        } finally {
            query.release();
        }
    }

    public static <T> ArrayList<T> query(RoomDatabase db, RowReader<T> reader, SupportSQLiteQuery query) {
        db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(db, query, false, null);
        try {
            ArrayList<T> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) result.add(reader.read(cursor));
            return result;
        } finally {
            cursor.close();
        }
    }

    public static <T> T first(RoomDatabase db, RowReader<T> reader, String sql, Object... args) {
        ArrayList<T> rows = query(db, reader, sql, args);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The first column of the first row as a long, or null when there is no row or it is NULL. */
    public static Long scalar(RoomDatabase db, String sql, Object... args) {
        return first(db, c -> c.isNull(0) ? null : c.getLong(0), sql, args);
    }

    public static int count(RoomDatabase db, String sql, Object... args) {
        Long value = scalar(db, sql, args);
        return value == null ? 0 : value.intValue();
    }

    /** Runs an UPDATE or DELETE in a transaction; returns the changed row count. */
    public static int execute(RoomDatabase db, String sql, Object... args) {
        int[] changed = new int[1];
        inTransaction(db, () -> {
            SupportSQLiteStatement statement = db.compileStatement(sql);
            try {
                bind(statement, args);
                changed[0] = statement.executeUpdateDelete();
            } finally {
                close(statement);
            }
        });
        return changed[0];
    }

    /** Runs an INSERT in a transaction; returns the new row id. */
    public static long insert(RoomDatabase db, String sql, Object... args) {
        long[] id = new long[1];
        inTransaction(db, () -> {
            SupportSQLiteStatement statement = db.compileStatement(sql);
            try {
                bind(statement, args);
                id[0] = statement.executeInsert();
            } finally {
                close(statement);
            }
        });
        return id[0];
    }

    private static void close(SupportSQLiteStatement statement) {
        try {
            statement.close();
        } catch (IOException ignored) {
            // Nothing more to release.
        }
    }

    public static void inTransaction(RoomDatabase db, Runnable work) {
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            work.run();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Binds the values in order: null, numbers and booleans (1/0) as integers, anything else as text. */
    public static void bind(SupportSQLiteProgram program, Object[] args) {
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            if (arg == null) {
                program.bindNull(i + 1);
            } else if (arg instanceof Double || arg instanceof Float) {
                program.bindDouble(i + 1, ((Number) arg).doubleValue());
            } else if (arg instanceof Number) {
                program.bindLong(i + 1, ((Number) arg).longValue());
            } else if (arg instanceof Boolean) {
                program.bindLong(i + 1, (Boolean) arg ? 1 : 0);
            } else {
                program.bindString(i + 1, arg.toString());
            }
        }
    }

    public static Object[] concat(List<?> head, Object... tail) {
        Object[] all = new Object[head.size() + tail.length];
        for (int i = 0; i < head.size(); i++) all[i] = head.get(i);
        System.arraycopy(tail, 0, all, head.size(), tail.length);
        return all;
    }

    public static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) sb.append(i == 0 ? "?" : ",?");
        return sb.toString();
    }

    public static String getString(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return index < 0 || c.isNull(index) ? null : c.getString(index);
    }

    public static int getInt(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return index < 0 || c.isNull(index) ? 0 : c.getInt(index);
    }

    public static Long getLong(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return index < 0 || c.isNull(index) ? null : c.getLong(index);
    }
}
