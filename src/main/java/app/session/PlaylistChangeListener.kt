package app.session

/**
 * Gets the answer of [ContentRepository.runInBackground]: the id of the profile whose PIN guards
 * the protected settings (the first user with an active PIN), or 0 when no profile has one.
 */
fun interface PlaylistChangeListener {
    fun onPinVerified(selectedProfileId: Long)
}
