package app.epg

import com.albevo.wave_iptv.EpgFragment

/** Queries the channel DAO for the given channel and bounds. */
suspend fun EpgFragment.getProgramCount(from: Long, to: Long, channelId: Int?): Any? = run {
    // A null channelId is passed through unchanged to the DAO.
    database.chaineTVDao().countPrograms(channelId, from, to)
}
