/*
 * Holds an immutable snapshot of an update run, with overall flags, status and counters plus
 * per-content-type maps for progress, completion and last attempt. Derived getters read these
 * fields to report completion, failure, a status line and average progress. getNextContentType
 * walks ContentType in declaration order and picks the first type not yet marked complete.
 */
package com.albevo.wave_iptv.update.model

data class UpdateState(
    val isRunning: Boolean = false,
    val progress: Int = 0,
    val status: String = "",
    val currentStep: UpdateStep = UpdateStep.IDLE,
    val error: UpdateError? = null,
    val lastUpdateTime: Long = 0,
    val itemsUpdated: UpdateStats = UpdateStats(),
    val currentContentType: ContentType = ContentType.FILMS,
    val contentTypeProgress: Map<ContentType, Int> = mapOf(
        ContentType.FILMS to 0,
        ContentType.SERIES to 0,
        ContentType.CHANNELS to 0,
        ContentType.EPG to 0
    ),
    val contentTypeCompleted: Map<ContentType, Boolean> = mapOf(
        ContentType.FILMS to false,
        ContentType.SERIES to false,
        ContentType.CHANNELS to false,
        ContentType.EPG to false
    ),
    val contentTypeLastAttempt: Map<ContentType, Long> = mapOf(
        ContentType.FILMS to 0L,
        ContentType.SERIES to 0L,
        ContentType.CHANNELS to 0L,
        ContentType.EPG to 0L
    )
) {
    val isCompleted: Boolean get() = currentStep == UpdateStep.COMPLETED && error == null

    val isAutoUpdateCompleted: Boolean get() = currentStep == UpdateStep.COMPLETED &&
            error == null &&
            contentTypeCompleted.values.all { it }

    val completedTypesCount: Int get() = contentTypeCompleted.values.count { it }

    /**
     * An error set on a COMPLETED step still counts as failed, so such a state is never
     * isCompleted.
     */
    val hasFailed: Boolean get() = currentStep == UpdateStep.ERROR || error != null

    /**
     * While running, the ERROR step shows the error message, or "Inconnue" if none is set; other
     * steps show the current type's percentage, which is 0 when the type is missing from the map.
     */
    val formattedStatus: String get() =
        if (!isRunning) status
        else if (currentStep == UpdateStep.ERROR) "Erreur: ${error?.message ?: "Inconnue"}"
        else "Mise à jour ${currentContentType.displayName}: ${contentTypeProgress[currentContentType] ?: 0}%"

    fun getNextContentType(): ContentType? {
        for (type in ContentType.values()) {
            // Every ContentType must be a key in contentTypeCompleted, or the !! throws.
            if (!contentTypeCompleted[type]!!) {
                return type
            }
        }
        // Null means every type is complete.
        return null
    }

    // Average progress over the four content types, clamped to 0..100
    val globalProgress: Int get() =
        (contentTypeProgress.values.sum() / 4).coerceIn(0, 100)
}
