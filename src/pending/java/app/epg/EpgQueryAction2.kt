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
     * The DAO returns the favourites whose range matches the start and end bounds; this class does
     * no filtering or validation of its own.
     */
    internal suspend operator fun invoke(): List<ChaineFavoriteEntity> {
        return fragment.database.chaineFavoriteDao().findInRange(startMillis, endMillis)
    }
}
