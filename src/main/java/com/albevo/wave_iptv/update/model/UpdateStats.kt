/*
 * Counts the items added, updated and deleted for each content type during an update, while EPG
 * keeps only an added count.
 */
package com.albevo.wave_iptv.update.model

data class UpdateStats(
    val filmsAdded: Int = 0,
    val filmsUpdated: Int = 0,
    val filmsDeleted: Int = 0,
    val seriesAdded: Int = 0,
    val seriesUpdated: Int = 0,
    val seriesDeleted: Int = 0,
    val channelsAdded: Int = 0,
    val channelsUpdated: Int = 0,
    val channelsDeleted: Int = 0,
    val epgItemsAdded: Int = 0
) {
    /**
     * Sums all ten counters; for example, 3 films added and 2 channels deleted give 5.
     */
    val totalChanges: Int
        get() = filmsAdded + filmsUpdated + filmsDeleted +
                seriesAdded + seriesUpdated + seriesDeleted +
                channelsAdded + channelsUpdated + channelsDeleted +
                epgItemsAdded
}
