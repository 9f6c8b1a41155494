package com.albevo.wave_iptv.update.model;

public enum ProcessingResult {
    SUCCESS_CONTINUE,    // Succès, passer au type suivant
    SUCCESS_COMPLETE,    // Succès, tout est terminé (EPG fini)
    RETRY_SAME_TYPE,     // Réessayer le même type
    FAILURE;             // Échec critique

    /**
     * Both success values count, so callers telling "next type" from "all done" must test the
     * constant itself.
     */
    public boolean isSuccess() {
        return this == SUCCESS_CONTINUE || this == SUCCESS_COMPLETE;
    }

    public boolean isFailure() {
        return this == FAILURE;
    }

    /**
     * Only RETRY_SAME_TYPE retries; FAILURE never does.
     */
    public boolean shouldRetry() {
        return this == RETRY_SAME_TYPE;
    }
}
