/*
 * Bundles a channel list, a schedules map and a ChannelGroup date into one immutable value.
 */
package app.epg

import org.threeten.bp.LocalDate as ChannelGroup

data class DeferredProgramGuideUpdate(
    val channels: List<*>,
    val schedules: Map<*, *>,
    val date: ChannelGroup
)
