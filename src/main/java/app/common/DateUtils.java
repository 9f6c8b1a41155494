package app.common;

import java.time.LocalDate;

/** Calendar-day helpers of the player's day selector. */
public final class DateUtils {
    private DateUtils() {
    }

    /** The calendar day of the given year, month (1-12) and day of month. */
    public static LocalDate createDate(int year, int month, int dayOfMonth) {
        return LocalDate.of(year, month, dayOfMonth);
    }
}
