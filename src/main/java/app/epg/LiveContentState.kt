package app.epg

/**
 * Change counter of the live channel groups: bumped when a custom LIVE group changes, so a screen
 * that cached the groups knows it must load them again.
 */
object LiveContentState {
    @Volatile
    @JvmStatic
    var version: Int = 0
        private set

    @JvmStatic
    fun invalidate() {
        version++
    }
}
