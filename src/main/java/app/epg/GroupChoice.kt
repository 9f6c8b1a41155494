/*
 * Holds one selectable group: its id, its label and whether it is custom.
 */
package app.epg

data class GroupChoice(
    val id: Long,
    val label: String,
    val isCustom: Boolean
)
