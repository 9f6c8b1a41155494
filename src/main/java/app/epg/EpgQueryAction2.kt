package app.epg

import com.albevo.wave_iptv.EpgFragment

/**
 * Fuehrt Datenbankzugriffe fuer Merkliste, EPG oder Favoriten aus.
 * @param fragment Fragment fuer UI- oder Lifecycle-Zugriff.
 * @param startMillis Beginn des Abfragebereichs.
 * @param endMillis Ende des Abfragebereichs.
 */
internal class EpgQueryAction2(
    private val fragment: EpgFragment,
    private val startMillis: Long,
    private val endMillis: Long
) {
    /**
     * The DAO returns the favourite channels of the user and playlist given as start and end; this class does
     * no filtering or validation of its own.
     */
    internal suspend operator fun invoke(): List<com.albevo.wave_iptv.ChaineTVEntity> {
        return fragment.database.chaineFavoriteDao().listFavoriteChannels(startMillis, endMillis)
    }
}
