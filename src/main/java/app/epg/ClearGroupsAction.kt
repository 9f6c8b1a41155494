/*
 * Empties the channel group adapter's list and counts, and does nothing when the adapter property
 * is still uninitialized.
 */
package app.epg

class ClearGroupsAction(
    val fragment: com.albevo.wave_iptv.EpgFragment
) {

    suspend operator fun invoke() {
        // the adapter may not have been created yet
        val adapter = try {
            fragment.channelGroupAdapter
        } catch (_: UninitializedPropertyAccessException) {
            null
        }
        adapter?.updateGroupsWithCounts(
            emptyList(),
            emptyMap()
        )
    }
}
