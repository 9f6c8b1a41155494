/*
 * Opens the program details dialog for one guide entry from a coroutine. It first tries to load
 * the channel for streamId on the IO dispatcher. It then takes the catchup flag and timeshift URL
 * part from that channel, or from the caller's Ref holders when no channel can be loaded. Only
 * then, and only while the fragment is still attached, does it build the dialog from the schedule
 * entry and show it. A failed show becomes a log entry and a short toast.
 */
package app.epg

import android.util.Log
import android.widget.Toast
import app.dialogs.GroupEntityCreator
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.R
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class EpgDetailsCoroutine(
    private val fragment: EpgFragment,
    private val streamId: String,
    private val defaultCatchup: Ref.BooleanRef,
    private val defaultUrl: Ref.ObjectRef<String?>,
    private val params: ProgramGuideSchedule,
    private val startTime: Long,
    private val endTime: Long,
    private val catchup: Boolean
) {
    suspend fun run() {
        val userId = fragment.sessionManager.activeUserId
        val playlistId = fragment.sessionManager.activePlaylistId

        val chaineTVEntity: ChaineTVEntity? =
            if (userId != -1L && playlistId != -1L) {
                val streamIdInt = streamId.toIntOrNull()
                if (streamIdInt != null) {
                    // The database read runs on the IO dispatcher, and its result comes back to
                    // the caller's context before any view work below.
                    withContext(Dispatchers.IO) {
                        fragment.loadChannelByStream(userId, playlistId, streamIdInt)
                    }
                } else null
            } else null

        val finalCatchupFlag: Boolean
        val finalChannelUrl: String?

        if (chaineTVEntity != null) {
            finalCatchupFlag = chaineTVEntity.isActive
            finalChannelUrl = chaineTVEntity.name
        } else {
            Log.w(
                "com.albevo.wave_iptv.EpgFragment",
                "handleDetailsAction - Impossible de récupérer ChaineTVEntity pour streamId " + streamId +
                    ". Utilisation des valeurs initiales (probablement incorrectes pour timeshift)."
            )
            // The Ref holders are read only here, after the suspension above, so any change made
            // to them before this point is what the dialog gets.
            finalCatchupFlag = defaultCatchup.element
            finalChannelUrl = defaultUrl.element
        }

        // The lookup above can suspend past the fragment's detachment, so attachment is checked
        // again before childFragmentManager is used.
        if (fragment.isAdded && fragment.childFragmentManager != null) {
            try {
                val title = params.displayTitle
                val program = params.program as SimpleProgram?
                val description = program?.description
                // The schedule's own logo wins, and the loaded channel's logo is used only when
                // that logo is null.
                val channelIconUrl = params.channelLogoUrl ?: chaineTVEntity?.logoUrl
                val channelUrl = params.videoUrl
                val programIconUrl = program?.iconUrl

                val dialog = GroupEntityCreator.createProgramDetailsDialog(
                    programTitle = title,
                    programDescription = description,
                    startTimeMillis = startTime,
                    endTimeMillis = endTime,
                    channelIconUrl = channelIconUrl,
                    channelUrl = channelUrl,
                    streamId = streamId,
                    timeshiftUrlPart = finalChannelUrl,
                    programIconUrl = programIconUrl,
                    hasCatchup = catchup,
                    isCurrentOrFuture = finalCatchupFlag,
                    isArchive = finalCatchupFlag
                )

                dialog.show(fragment.childFragmentManager, "ProgramDetailsDialog")
            } catch (e: IllegalStateException) {
                Log.e(
                    "com.albevo.wave_iptv.EpgFragment",
                    "Erreur lors de l'affichage du dialogue (depuis coroutine)",
                    e
                )
                ToastUtils.showToastRes(
                    fragment,
                    R.string.toast_impossible_dafficher_les_details_pour_le_moment,
                    fragment.context,
                    Toast.LENGTH_SHORT
                )
            }
        } else {
            Log.w(
                "com.albevo.wave_iptv.EpgFragment",
                "handleDetailsAction - Fragment non attaché ou childFragmentManager null au moment d'afficher le dialogue depuis la coroutine."
            )
        }
    }
}
