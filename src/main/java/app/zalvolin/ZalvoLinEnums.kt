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

/** What a hub card stands for; ACTION_CREATE_RECORDING is the card that opens the recording editor. */
enum class ZalvoLinItemKind {
    CHANNEL,
    PROGRAM,
    REMINDER,
    RECORDING,
    ACTION_CREATE_RECORDING,
}

/** Status badge of a hub card; the adapter tints it by declaration order. */
enum class ZalvoLinBadgeKind {
    NEUTRAL,
    LIVE,
    SUCCESS,
    FAILED,
    SCHEDULED,
    ERROR,
}
