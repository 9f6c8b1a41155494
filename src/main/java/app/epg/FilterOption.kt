/*
 * Holds one filter choice: its shown title, stored value and default flag.
 */
package app.epg

data class FilterOption(
    val displayTitle: String,
    val value: String,
    val isDefaultValue: Boolean
)
