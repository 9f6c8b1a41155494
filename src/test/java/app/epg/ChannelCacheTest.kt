package app.epg

import com.albevo.wave_iptv.ChaineTVEntity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The live player's channel list keeps the viewer's channel in focus when the list is replaced. */
@RunWith(RobolectricTestRunner::class)
class ChannelCacheTest {
    private fun channel(id: Int, hidden: Boolean = false) = ChaineTVEntity().apply {
        channelId = id
        visible = hidden
    }

    @Test
    fun dropsHiddenChannelsAndFollowsTheSelectedChannel() {
        ChannelCache.setActiveSession(1L, 42L)
        ChannelCache.setChannels(listOf(channel(10), channel(11, hidden = true), channel(12), channel(13)))
        assertEquals(listOf(10, 12, 13), ChannelCache.getChannels().map { it.channelId })
        assertEquals("10", ChannelCache.getLastSelectedChannelId())

        ChannelCache.setCurrentChannelIndex(2)
        assertEquals("13", ChannelCache.getLastSelectedChannelId())
        // The selected channel moved to the front: the focus follows it, not the old position.
        ChannelCache.setChannels(listOf(channel(13), channel(10), channel(12)))
        assertEquals(0, ChannelCache.currentChannelIndex)
        assertEquals("13", ChannelCache.getLastSelectedChannelId())

        // The selected channel is gone and the old position is out of range: the first channel takes focus.
        ChannelCache.setCurrentChannelIndex(2)
        ChannelCache.setChannels(listOf(channel(20)))
        assertEquals(0, ChannelCache.currentChannelIndex)
        assertEquals("20", ChannelCache.getLastSelectedChannelId())
    }

    @Test
    fun matchesPrefixedIdsByTheirNumber() {
        val list = listOf(channel(5), channel(7))
        assertEquals(1, ChannelCache.findChannelIndex("live_7", list))
        assertEquals(-1, ChannelCache.findChannelIndex("live_7x", list))
    }
}
