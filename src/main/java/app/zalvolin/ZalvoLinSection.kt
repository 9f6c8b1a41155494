/*
 * One hub section: its id, string resource title and cards.
 */
package app.zalvolin

data class ZalvoLinSection(
    val id: ZalvoLinSectionId,
    val titleResId: Int,
    val items: List<ZalvoLinItem>
)
