/*
 * Holds one program guide entry with its start and end as UTC epoch milliseconds. A caller-set
 * flag marks the entry currently on air. Progress, duration and display dates are derived from the
 * two timestamps, and the local-time conversions and formatting are passed to ProgramTimeResolver.
 */
package com.albevo.wave_iptv;

import android.content.Context;

import com.albevo.wave_iptv.utils.ProgramTimeResolver;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TVProgram {
    private String id; // Unique identifier for a program.
    private String title; // Title of the program.
    private String description; // Description of the program.
    // UTC timestamps in milliseconds for internal timekeeping
    private long startUtcMillis; // UTC start time in milliseconds.
    private long endUtcMillis; // UTC end time in milliseconds.
    /**
     * This flag is set by the caller and is not derived from the clock. Both getProgressPercentage
     * overloads return 0 while it is false.
     */
    private boolean isCurrentProgram;

    /**
     * Gives the share of the time slot that has elapsed. For a program running from 0 to 60
     * minutes, with now at 15 minutes, the result is 25.
     */
    public int getProgressPercentage() {
        if (!isCurrentProgram) {
            return 0;
        }
        long now = ProgramTimeResolver.systemNow();
        // This check keeps a zero or negative duration out of the division below.
        if (endUtcMillis <= startUtcMillis) {
            return 0;
        }
        if (now < startUtcMillis || now > endUtcMillis) {
            return 0;
        }
        long durationMillis = endUtcMillis - startUtcMillis;
        // Multiplying by 100 before dividing keeps integer precision; the result is truncated
        // toward zero.
        return (int) (((now - startUtcMillis) * 100)  / durationMillis);
    }

    public boolean isCurrentProgram() {
        return this.isCurrentProgram;
    }

    /**
     * Checks the clock directly rather than the stored flag. The start is inclusive and the end
     * exclusive, and context is not used.
     */
    public boolean isCurrentProgram(Context context) {
        long now = ProgramTimeResolver.systemNow();
        return now >= startUtcMillis && now < endUtcMillis;
    }

    /**
     * Still gated by the stored flag; the calculation itself is done in ProgramTimeResolver.
     */
    public int getProgressPercentage(Context context) {
        if (!isCurrentProgram) {
            return 0;
        }
        long now = ProgramTimeResolver.systemNow();
        return ProgramTimeResolver.computeProgressPercent(startUtcMillis, endUtcMillis, now);
    }

    public TVProgram(String id,
                     String title,
                     String description,
                     long startUtcMillis,
                     long endUtcMillis,
                     boolean isCurrentProgram) {

        this.id = id;
        this.title = title;
        this.description = description;
        this.startUtcMillis = startUtcMillis;
        this.endUtcMillis = endUtcMillis;
        this.isCurrentProgram = isCurrentProgram;
    }

    public String getDescription() {
        return description;
    }

    public Date getDisplayEndDate(Context context) {
        return ProgramTimeResolver.toDisplayDate(context, endUtcMillis);
    }

    public String getDisplayRange(Context context, SimpleDateFormat formatter) {
        return ProgramTimeResolver.formatDisplayRange(context, startUtcMillis, endUtcMillis, formatter);
    }

    public Date getDisplayStartDate(Context context) {
        return ProgramTimeResolver.toDisplayDate(context, startUtcMillis);
    }

    public int getDurationMinutes() {
        // Whole minutes, truncated. For example, 90 seconds gives 1.
        return (int) ((endUtcMillis - startUtcMillis) / (60 * 1000));
    }

    public Date getEndUtcDate() {
        return new Date(endUtcMillis);
    }

    public long getEndUtcMillis() {
        return endUtcMillis;
    }

    public String getId() {
        return id;
    }

    public Date getStartUtcDate() {
        return new Date(startUtcMillis);
    }

    public long getStartUtcMillis() {
        return startUtcMillis;
    }

    public String getTitle() {
        return title;
    }

    public void setCurrentProgram(boolean currentProgram) {
        this.isCurrentProgram = currentProgram;
    }
}
