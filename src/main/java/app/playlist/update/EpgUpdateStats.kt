package app.playlist.update

import com.albevo.wave_iptv.AppDatabase

/**
 * The database and playlist of one EPG update run, handed to UpdateTask's channel remap (kind 5),
 * which counts the channels whose tvg-id it could re-match by name.
 */
class EpgUpdateStats(@JvmField val database: AppDatabase, @JvmField val playlistId: Long)
