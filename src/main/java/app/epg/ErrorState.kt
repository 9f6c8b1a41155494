package app.epg

/**
 * Group list state for a failed load, carrying the message to show.
 */
internal data class ErrorState(
    val errorMessage: String?
) : state.GroupEntityCreator(6) {
    override fun toString(): String = "Error(errorMessage=$errorMessage)"
}
