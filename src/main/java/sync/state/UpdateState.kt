/*
 * Holds an immutable snapshot of a sync run: the running flag, progress, status, step, error, last
 * update time and item counts. It also keeps per-content-type maps for progress, completion,
 * current and total counts, status text, enabled flags and last attempt times. Because it is a
 * data class, it changes through copy, so each update yields a new value.
 */
package sync.state

import com.albevo.wave_iptv.update.model.ContentType

/**
 * Every per-type map defaults to exactly the FILMS, SERIES, CHANNELS and EPG keys. A fresh state
 * therefore reports all four at zero, with empty status, not completed and not enabled. If a copy
 * supplies a map lacking one of those keys, get on that key returns null rather than a default.
 */
data class UpdateState(
    val isRunning: Boolean = false,
    val progress: Int = 0,
    val status: String = "",
    val currentStep: SyncStep = SyncStep.IDLE,
    val error: SyncError? = null,
    val lastUpdateTime: Long = 0,
    val itemsUpdated: ItemUpdates = ItemUpdates(),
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
    val contentTypeCurrent: Map<ContentType, Int> = mapOf(
        ContentType.FILMS to 0,
        ContentType.SERIES to 0,
        ContentType.CHANNELS to 0,
        ContentType.EPG to 0
    ),
    val contentTypeTotal: Map<ContentType, Int> = mapOf(
        ContentType.FILMS to 0,
        ContentType.SERIES to 0,
        ContentType.CHANNELS to 0,
        ContentType.EPG to 0
    ),
    val contentTypeStatus: Map<ContentType, String> = mapOf(
        ContentType.FILMS to "",
        ContentType.SERIES to "",
        ContentType.CHANNELS to "",
        ContentType.EPG to ""
    ),
    val contentTypeEnabled: Map<ContentType, Boolean> = mapOf(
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
)
