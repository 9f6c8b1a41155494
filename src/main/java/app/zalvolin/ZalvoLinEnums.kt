package app.zalvolin

/** Sections of the "My Wave" hub, in tab order. */
enum class ZalvoLinSectionId {
    FAVORITES,
    HISTORY,
    REMINDERS,
    RECORDINGS_PLANNED,
    RECORDINGS_ACTIVE,
    RECORDINGS_COMPLETED,
}

/**
 * What a hub card stands for; ACTION_CREATE_RECORDING is the card that opens the recording editor.
 * The item menu picks its actions by ordinal: 2 reminder, 3 and 4 planned or running recording,
 * 5 finished recording.
 */
enum class ZalvoLinItemKind {
    CHANNEL,
    PROGRAM,
    REMINDER,
    RECORDING_PLANNED,
    RECORDING_ACTIVE,
    RECORDING_COMPLETED,
    ACTION_CREATE_RECORDING,
}

/** The name the item menu and the section loader use for [ZalvoLinItemKind]. */
typealias EpgEntryType = ZalvoLinItemKind

/** Status badge of a hub card; the adapter tints it by declaration order. */
enum class ZalvoLinBadgeKind {
    NEUTRAL,
    LIVE,
    SUCCESS,
    FAILED,
    SCHEDULED,
    ERROR,
}
