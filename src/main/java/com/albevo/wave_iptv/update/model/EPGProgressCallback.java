package com.albevo.wave_iptv.update.model;

/**
 * Interface pour les callbacks de suivi du processus EPG
 */
public interface EPGProgressCallback {
    /**
     * Reports counts so far; total is the expected count for the run.
     */
    void onProgressUpdate(int processed, int total);
    /**
     * Returning false asks the processing loop to stop, given the time spent so far.
     */
    boolean shouldContinue(long elapsedTime);
}
