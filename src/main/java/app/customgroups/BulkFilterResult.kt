/*
 * Holds a BulkToggleMode action together with an integer changedCount.
 */
package app.customgroups

data class BulkFilterResult(
    val action: BulkToggleMode,
    val changedCount: Int
)
