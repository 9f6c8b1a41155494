package model

/**
 * The group the live guide is asked to show when it has neither a day-filtered group nor a group
 * on show: [empty] stands for "no group", which leaves the guide without a selection.
 */
data class ChannelGroup(val id: Long, val name: String?) {
    fun isEmpty(): Boolean = id <= 0L

    companion object {
        @JvmStatic
        fun empty(): ChannelGroup = ChannelGroup(-1L, null)
    }
}
