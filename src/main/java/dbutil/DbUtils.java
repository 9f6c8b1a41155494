package dbutil;

import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Small helpers for schema migrations.
 */
public final class DbUtils {

    private DbUtils() {}

    /**
     * Runs each statement on the database in the given order; the first failing statement throws
     * and the ones after it are not run.
     */
    public static void execAll(SupportSQLiteDatabase db, String... statements) {
        for (String sql : statements) {
            db.execSQL(sql);
        }
    }
}
