package contentstate

/**
 * Maintenance actions of the content management screen that ask for a confirmation first.
 */
enum class ContentAction {
    CLEAR_CACHE,
    DELETE_FINISHED_RECORDINGS,
    DELETE_PLAYLIST_RECORDINGS,
    SMART_CLEANUP,
    REENABLE_ALL
}
