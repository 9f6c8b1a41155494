package sync.state

/**
 * Which content a playlist refresh updates, and whether favourites are kept. Built from the
 * settings' check boxes or the playlist's content policy, then narrowed to what the policy allows.
 */
data class PolicyOptions(
    @JvmField val films: Boolean = true,
    @JvmField val series: Boolean = true,
    @JvmField val channels: Boolean = true,
    @JvmField val epg: Boolean = true,
    @JvmField val keepFavorites: Boolean = true,
    @JvmField val logos: Boolean = true
)
