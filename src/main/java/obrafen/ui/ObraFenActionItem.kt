/*
 * Value holder for one action: stable id, icon, icon tint and label.
 */
package obrafen.ui

data class ObraFenActionItem(
    val stableId: Long,
    val iconResId: Int,
    val iconTintResId: Int,
    val label: CharSequence
)
