package app.epg

/** A guide host that knows which channel is playing, so the guide rows can mark it. */
interface PlayingChannelSource {
    fun matchesChannel(channelId: String?): Boolean
}
