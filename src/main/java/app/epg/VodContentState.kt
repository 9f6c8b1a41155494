package app.epg

/**
 * Change counter of the film and series groups (they share one state): bumped when a custom VOD
 * or SERIE group changes, so a screen that cached the groups knows it must load them again.
 */
object VodContentState {
    @Volatile
    @JvmStatic
    var version: Int = 0
        private set

    @JvmStatic
    fun invalidate() {
        version++
    }
}
