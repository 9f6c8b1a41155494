/*
 * Selects what an update does; by default it refreshes all four content kinds, keeps favorites and
 * does not force a full update.
 */
package com.albevo.wave_iptv.update.model

data class UpdateOptions(
    val updateFilms: Boolean = true,
    val updateSeries: Boolean = true,
    val updateChannels: Boolean = true,
    val updateEPG: Boolean = true,
    val keepFavorites: Boolean = true,
    val forceFullUpdate: Boolean = false
)
