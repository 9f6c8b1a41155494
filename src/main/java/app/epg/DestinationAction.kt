package app.epg

/**
 * What picking a recording destination does: record to the saved SMB share or to the local
 * Downloads folder, or open the SMB configuration.
 */
enum class DestinationAction {
    USE_SMB,
    USE_DOWNLOADS,
    CONFIGURE_SMB,
}
