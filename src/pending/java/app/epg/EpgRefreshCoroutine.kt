package app.epg

import app.guide.ChannelGroup
import com.albevo.wave_iptv.EpgFragment

suspend fun EpgFragment.refreshEpgCoroutine(requestId: Long, channel: ChannelGroup, group: Long, firstVisible: Long, lastVisible: Long?) {
    // Always passes false as the last flag, unlike other callers that may set it.
    loadEpgData(requestId, channel, group, firstVisible, lastVisible, false)
}
