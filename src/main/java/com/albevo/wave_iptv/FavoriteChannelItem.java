/*
 * Holds one favorite channel together with its current program's title, description, start and end
 * times, and an elapsed percentage. updateProgramInfo fills these fields from an EPG entry, parses
 * its start and stop strings into UTC milliseconds and then recomputes progress; a null entry
 * clears everything. updateProgress converts the stored times into display time through
 * ProgramTimeResolver before comparing them with the clock. Equality and hashing combine channel
 * id, title and both times, so two items for the same channel differ once the program changes.
 */
package com.albevo.wave_iptv;

import android.content.Context;
import android.util.Log;

import com.albevo.wave_iptv.utils.ProgramTimeResolver;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

public class FavoriteChannelItem {
    private static final String TAG = "FavoriteChannelItem";

    /**
     * "No program" is represented by a null title. getProgramTitle(String) substitutes the
     * caller's fallback for it.
     */
    public static final String NO_INFO_AVAILABLE = null;
    private String programTitle = NO_INFO_AVAILABLE;
    private String programDesc = "";
    private long programStartTime = 0; // Store as UTC milliseconds
    private long programEndTime = 0;   // Store as UTC milliseconds
    private int progress = 0;          // Progress percentage
    
    private ChaineTVEntity channel;

    public String getProgramTitle() {
        return this.programTitle;
    }

    /**
     * Uses the application context from MyApplication so callers without a Context can still
     * refresh progress.
     */
    public void updateProgress() {
        updateProgress(MyApplication.appContext());
    }

    public String getProgramTitle(String fallback) {
        return programTitle != null ? programTitle : fallback;
    }

    // Computes the elapsed percentage of the current program in display time.
    public void updateProgress(Context context) {
        // A null context delegates to the no-argument overload, which supplies the application
        // context.
        if (context == null) {
            updateProgress();
            return;
        }
        long currentTime = System.currentTimeMillis();
        long programStartMillis = this.programStartTime;
        long programEndMillis = this.programEndTime;

        // Missing (zero) times or an end not after the start give 0%.
        if (programStartMillis <= 0 || programEndMillis <= programStartMillis) {
            this.progress = 0;
        } else {
            long displayStartTime = ProgramTimeResolver.toDisplayMillis(context, programStartMillis);
            long displayEndTime = ProgramTimeResolver.toDisplayMillis(context, programEndMillis);
            // Before the program starts or once it has ended, progress is 0, not 100.
            if (currentTime < displayStartTime || currentTime >= displayEndTime) {
                this.progress = 0;
            } else {
                long totalDuration = displayEndTime - displayStartTime;
                long elapsedTime = currentTime - displayStartTime;
                if (elapsedTime >= totalDuration) {
                    this.progress = 100;
                } else {
                    // Integer division truncates. Example: a total of 3,600,000 ms with 900,000 ms
                    // elapsed gives 90,000,000 / 3,600,000 = 25.
                    this.progress = (int) ((elapsedTime * 100) / totalDuration);
                }
            }
        }
    }
    public FavoriteChannelItem(ChaineTVEntity channel) {
        this.channel = channel;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Both items must hold a non-null channel, because its id is read without a check.
        if (o == null || getClass() != o.getClass()) return false;
        FavoriteChannelItem that = (FavoriteChannelItem) o;
        // Compare based on channel ID and program details
        return channel.getId() == that.channel.getId() &&
               programStartTime == that.programStartTime &&
               programEndTime == that.programEndTime &&
               Objects.equals(programTitle, that.programTitle);
    }

    // Getters and Setters
    public ChaineTVEntity getChannel() { return channel; }
    public String getProgramDesc() { return programDesc; }
    public long getProgramEndTime() { return programEndTime; } // Returns UTC ms
    public long getProgramStartTime() { return programStartTime; } // Returns UTC ms
    public int getProgress() { return progress; }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, which keeps equal items' hashes equal.
        return Objects.hash(channel.getId(), programTitle, programStartTime, programEndTime);
    }

    public void setProgramDesc(String programDesc) { this.programDesc = programDesc != null ? programDesc : ""; }
    public void setProgramEndTime(long endTimeMillisUTC) { this.programEndTime = endTimeMillisUTC; }
    public void setProgramStartTime(long startTimeMillisUTC) { this.programStartTime = startTimeMillisUTC; }
    public void setProgramTitle(String title) { 
        // An empty title is stored as null, the same value as no program.
        this.programTitle = (title == null || title.isEmpty()) ? NO_INFO_AVAILABLE : title; 
    }
    public void setProgress(int progress) { this.progress = progress; }

    /**
     * Updates the channel item's program details based on the provided EPGEntity.
     * @param currentEPG The current EPG entity.
     */
    public void updateProgramInfo(EPGEntity currentEPG) {
        if (currentEPG == null) {
            setProgramTitle(NO_INFO_AVAILABLE);
            setProgramDesc("");
            setProgramStartTime(0);
            setProgramEndTime(0);
            setProgress(0);
            return;
        }

        // Directly use EPGEntity fields
        setProgramTitle(currentEPG.getTitle());
        setProgramDesc(currentEPG.getDesc());

        try {
            // The pattern is fourteen digits, a space and a numeric offset such as +0000. The
            // parsed offset fixes the instant, and a string without an offset fails to parse and
            // lands in the catch block.
            DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.getDefault());
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC")); // Assume source is UTC

            Date start = dateFormat.parse(currentEPG.getStart());
            Date stop = dateFormat.parse(currentEPG.getStop());

            setProgramStartTime(start != null ? start.getTime() : 0);
            setProgramEndTime(stop != null ? stop.getTime() : 0);

        } catch (Exception e) {
            // If parsing fails, use default/zero values and log error
            Log.e(TAG, "Erreur de parsing des dates EPG pour '" + currentEPG.getTitle() + "': " + e.getMessage());
            // Zero times make updateProgress report 0% for this program.
            setProgramStartTime(0);
            setProgramEndTime(0);
        }
        // Runs after the times are set so the percentage matches the new program.
        updateProgress();
    }
}
