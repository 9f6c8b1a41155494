package app.epg

/** The guide's channel row, held by [com.albevo.wave_iptv.EpgFragment]. */
typealias SimpleChannel = com.albevo.wave_iptv.EpgFragment.SimpleChannel
