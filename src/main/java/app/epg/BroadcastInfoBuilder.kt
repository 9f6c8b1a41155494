/*
 * Collects the fields for a channel's info panel and passes them to the fragment's
 * showChannelInfo. invoke first picks one schedule as the data source. It then fills each field
 * through a fallback chain: the explicit channel first, then the schedule and its program's
 * channel, and finally the popup state or the fragment's own state. If no schedule is available,
 * nothing is shown, but popups are still dismissed.
 */
package app.epg

import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpgFragment
import app.epg.SimpleProgram as ChannelEntity

/**
 * Bildet Daten fuer den Informationsbereich eines Eintrags auf.
 * @param primary Primaere Wahl nach erfolgreichem Fachzweig.
 * @param fallback Sekundaere Wahl fuer den Ersatzfall.
 * @param channel Zielkanal des geladenen oder ausgewaehlten EPG-Bereichs.
 * @param program Ersatzwerte fuer Kanal- und Gruppen-ID.
 * @param fragment Fragment fuer UI- oder Lifecycle-Zugriff.
 * @param title Ersatzwert, wenn der Kanal keinen tvgLogo-Wert hat.
 * @param preferPrimary Initiale Auswahl: moeglichst primaere Daten statt nur Fallback.
 */
internal class BroadcastInfoBuilder(
    private val primary: ProgramGuideSchedule?,
    private val fallback: ProgramGuideSchedule?,
    private val channel: ChaineTVEntity?,
    private val program: ObraFenPopupState,
    private val fragment: EpgFragment,
    private val title: String?,
    private val preferPrimary: Boolean
) : () -> Unit {
    @Suppress("DEPRECATION", "UNREACHABLE_CODE")
    override fun invoke() {
        var actualChannelId: Int
        var selectedGroupId: Long?
        var customGroup: Boolean
        var tvgId: String?
        var displayName: String?
        var logoUrl: String?
        var tvgLogo: String?
        val selected: ProgramGuideSchedule? = if (preferPrimary) primary else null
        // The primary schedule is used only when preferPrimary is true and primary is non-null;
        // otherwise fallback is used. If both are null, the info panel is skipped.
        val data: ProgramGuideSchedule? = selected ?: fallback
        var programEntity: ChannelEntity? = null
        if (data != null) {
            programEntity = data.program as ChannelEntity?
            val channelInfo = programEntity?.channel
            // A nonzero channel.id wins; for example, id 0 with channelId 12 yields 12.
            actualChannelId = if (channel != null) {
                if (channel.id != 0) channel.id else channel.channelId
            } else {
                channelInfo?.localChannelId ?: program.actualChannelId
            }
            selectedGroupId = channel?.dbId
            if (selectedGroupId == null) {
                // Only positive group IDs are accepted here; 0 or a negative value falls through
                // to the fragment's current selection.
                selectedGroupId = program.actualGroupId.takeIf { it > 0L }
            }
            if (selectedGroupId == null) {
                selectedGroupId = fragment.selectedGroupId
            }
            // customGroup is true only when the fragment flag is set and the resolved group ID is
            // positive.
            customGroup = fragment.customGroup && selectedGroupId != null && selectedGroupId > 0L
            tvgId = channel?.tvgId
            if (tvgId == null) {
                tvgId = channelInfo?.tvgId
            }
            displayName = channel?.displayName
            if (displayName == null) {
                displayName = channel?.name
            }
            if (displayName == null) {
                displayName = programEntity?.channelName
            }
            if (displayName == null) {
                displayName = channelInfo?.name?.toString()
            }
            logoUrl = channel?.logoUrl
            if (logoUrl == null) {
                logoUrl = data.channelLogoUrl
            }
            if (logoUrl == null) {
                logoUrl = channelInfo?.logoUrl
            }
            // A blank urlStream is treated as absent, so the channel's tvgLogo is used instead.
            // After that come title, a non-blank schedule videoUrl, and finally the program
            // channel's videoUrl.
            tvgLogo = channel?.urlStream?.takeIf { it.isNotBlank() } ?: channel?.tvgLogo
            if (tvgLogo == null) {
                tvgLogo = title
            }
            if (tvgLogo == null) {
                tvgLogo = data.videoUrl?.takeIf { it.isNotBlank() }
            }
            if (tvgLogo == null) {
                tvgLogo = channelInfo?.videoUrl
            }
            // The ID comes only from the primary selection, never from fallback. A missing or
            // non-numeric ID becomes -1.
            val selectedProgramId: Long =
                (selected?.program as ChannelEntity?)?.id?.toLongOrNull() ?: -1L
            fragment.showChannelInfo(
                data,
                actualChannelId,
                selectedGroupId,
                customGroup,
                tvgId,
                displayName,
                logoUrl,
                tvgLogo,
                selectedProgramId
            )
        }
        // This runs whether or not data was found, so popups close even when no panel is shown.
        fragment.dismissPopups()
    }
}
