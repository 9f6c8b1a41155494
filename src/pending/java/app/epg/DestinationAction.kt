package app.epg

/** What picking a row of the recording editor's destination list does. */
enum class DestinationAction {
    /** Record to the saved SMB share. */
    USE_SMB,
    /** Record locally, to Downloads. */
    USE_DOWNLOADS,
    /** Open the SMB share settings. */
    CONFIGURE_SMB
}

typealias DestinationChoice = RecordingDestinationChoice
