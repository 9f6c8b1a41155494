/*
 * Saves accepted preview rows: only rows that are changed, not excluded and not flagged
 * invalid-empty are kept. Those rows are written through updateChannelGroups inside a single Room
 * transaction. The result reports the written and scanned counts together with the group and
 * playlist ids collected during the write.
 */
package app.namerules

import androidx.room.withTransaction

class VisibleItemsLoader(
    private val inputItems: List<NamePreviewRow>,
    private val repository: ChannelNameRules,
    private val sourceKind: NameRuleContext,
) {
    suspend fun load(): NameApplyResult {
        val changedRows = inputItems.filter { row ->
            row.changed && !row.excluded && !row.invalidEmpty
        }
        // With nothing to write, no transaction is opened, but scannedCount still reports the full
        // input size.
        if (changedRows.isEmpty()) {
            return NameApplyResult(
                appliedCount = 0,
                modifiedCount = 0,
                scannedCount = inputItems.size,
            )
        }
        // These insertion-ordered sets are handed to updateChannelGroups and returned afterwards,
        // so each id appears only once.
        val affectedGroupIds = linkedSetOf<Long>()
        val affectedPlaylistIds = linkedSetOf<Long>()

        // Room's withTransaction makes all the row writes commit together, or none if the block
        // throws.
        repository.database.withTransaction {
            updateChannelGroups(
                options = sourceKind,
                channels = changedRows,
                database = repository,
                primaryIds = affectedGroupIds,
                secondaryIds = affectedPlaylistIds,
            )
        }
        // For example, 10 input rows with 3 qualifying give applied 3, modified 3 and scanned 10.
        return NameApplyResult(
            appliedCount = changedRows.size,
            modifiedCount = changedRows.size,
            scannedCount = inputItems.size,
            affectedGroupIds = affectedGroupIds,
            affectedPlaylistIds = affectedPlaylistIds,
        )
    }
}
