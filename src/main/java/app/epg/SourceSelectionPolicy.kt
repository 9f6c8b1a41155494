package app.epg

/**
 * How the guide picks among a playlist's EPG sources: each enabled source's rank (1 is preferred)
 * and, per local channel id, a preferred source that may be strict (only that source is shown).
 */
class SourceSelectionPolicy(
    @JvmField val sourcePriority: Map<Long, Int>,
    @JvmField val channelOverrides: Map<Int, ChannelSourceOverride>
) {
    companion object {
        /** No sources ranked and no overrides: every programme is kept. */
        @JvmField
        val EMPTY = SourceSelectionPolicy(emptyMap(), emptyMap())
    }
}

/** A channel's preferred EPG source; when [strictMode] is set, other sources are dropped. */
class ChannelSourceOverride(@JvmField val preferredSourceId: Long, @JvmField val strictMode: Boolean)
