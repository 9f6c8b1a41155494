/*
 * Immutable outcome of an EPG run, built through the three factories; isComplete and shouldRetry
 * turn its flags into the next decision.
 */
package com.albevo.wave_iptv.update.model;

/**
 * Représente le résultat du traitement EPG
 */
public class EPGProcessingResult {
    public final boolean success;
    public final boolean interrupted;
    public final int totalProcessed;
    public final int totalInserted;
    public final String message;

    public EPGProcessingResult(boolean success, boolean interrupted,
                               int totalProcessed, int totalInserted, String message) {
        this.success = success;
        this.interrupted = interrupted;
        this.totalProcessed = totalProcessed;
        this.totalInserted = totalInserted;
        this.message = message;
    }

    public static EPGProcessingResult success(int totalProcessed, int totalInserted, String message) {
        return new EPGProcessingResult(true, false, totalProcessed, totalInserted, message);
    }

    public static EPGProcessingResult interrupted(int totalProcessed, int totalInserted, String message) {
        // An interrupted run still counts as success, so isComplete is false while success is
        // true, and shouldRetry is true.
        return new EPGProcessingResult(true, true, totalProcessed, totalInserted, message);
    }

    public static EPGProcessingResult failure(String message) {
        return new EPGProcessingResult(false, false, 0, 0, message);
    }

    public boolean isComplete() {
        return success && !interrupted;
    }

    public boolean shouldRetry() {
        // A failure retries unless its message contains "critical": failure("timeout") gives true
        // and failure("critical error") gives false, while a complete success gives false.
        return interrupted || (!success && !message.contains("critical"));
    }
}
