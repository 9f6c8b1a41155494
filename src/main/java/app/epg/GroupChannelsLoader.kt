/*
 * Starts the EPG load for one group's channels, or shows an error state when the group has none.
 * An empty list renders an ErrorState, sets the data state to ERROR and logs the visit, and
 * launches nothing. Otherwise EpgLoadTask2 runs on the IO dispatcher with the loader's arguments.
 */
package app.epg

import android.util.Log
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.R
import org.threeten.bp.LocalDate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class GroupChannelsLoader(
    private val channelList: ArrayList<com.albevo.wave_iptv.ChaineTVEntity>,
    private val groupId: Long,
    private val fragment: EpgFragment,
    private val time: Long,
    private val guideDate: LocalDate,
    private val refresh: Boolean,
    private val timestamp: Long,
) {
    /**
     * As a CoroutineScope extension, the caller's scope owns the launched load and can cancel it.
     */
    fun CoroutineScope.execute() {
        if (channelList.isEmpty()) {
            Log.w(
                "com.albevo.wave_iptv.EpgFragment",
                "Aucune chaîne trouvée pour groupId $groupId"
            )
            val errorMessage =
                fragment.getString(R.string.error_aucune_chaine_trouvee_pour_ce_groupe)
            fragment.renderState(ErrorState(errorMessage))
            fragment.applyDataState(LoadState2.ERROR)
            fragment.logSecondVisit(
                "requestingProgramGuideFor:noChannels",
                "group=$groupId"
            )
            return
        }

        launch(Dispatchers.IO) {
            EpgLoadTask2(
                time,
                groupId,
                timestamp,
                fragment,
                guideDate,
                channelList,
                refresh,
            ).run()
        }
    }
}
