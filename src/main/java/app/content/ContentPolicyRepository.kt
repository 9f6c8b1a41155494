/*
 * Keeps two sets of per-playlist flags for films, series, channels and EPG in SharedPreferences:
 * allowed flags, which say what a playlist may carry, and update flags, which say what gets
 * refreshed. Keys are a prefix followed by the playlist id, and a missing key reads as true.
 * Update flags fall back to unscoped keys in IPTVPrefs. Each write path stores its flags and then
 * calls refreshIfActivePlaylist, which copies the effective policy into those unscoped keys when
 * the playlist is the session's active one. Ids of zero or below read as a default AccessPolicy
 * and are never written.
 */
package app.content

import android.content.Context
import app.session.SessionManager
import sync.state.PolicyOptions

class ContentPolicyRepository(context: Context) {
    /**
     * The application context is kept, so the repository does not hold on to the context of a
     * single screen.
     */
    val appContext = context.applicationContext

    val policyPrefs =
        appContext.getSharedPreferences("PlaylistContentPolicyPrefs", Context.MODE_PRIVATE)

    /**
     * Holds the unscoped update_films, update_series, update_channels and update_epg keys, which
     * readUpdateFlag reads as a fallback and saveDefaultUpdatePolicy overwrites.
     */
    val iptvPrefs =
        appContext.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)

    /**
     * A playlist with no stored allowed flags allows all four types, because every read defaults
     * to true.
     */
    fun getPolicy(playlistId: Long): AccessPolicy {
        if (playlistId <= 0L) {
            return AccessPolicy()
        }

        return AccessPolicy(
            films = policyPrefs.getBoolean(scopedKey(playlistId, "allowed_films_"), true),
            series = policyPrefs.getBoolean(scopedKey(playlistId, "allowed_series_"), true),
            channels = policyPrefs.getBoolean(scopedKey(playlistId, "allowed_channels_"), true),
            epg = policyPrefs.getBoolean(scopedKey(playlistId, "allowed_epg_"), true)
        )
    }

    /**
     * The update flags are combined with the allowed flags through intersect, so this is what is
     * both selected and permitted.
     */
    fun getEffectivePolicy(playlistId: Long): AccessPolicy {
        return getUpdatePolicy(playlistId).intersect(getPolicy(playlistId))
    }

    fun getUpdatePolicy(playlistId: Long): AccessPolicy {
        if (playlistId <= 0L) {
            return AccessPolicy()
        }

        return AccessPolicy(
            films = readUpdateFlag(playlistId, "update_films_", "update_films"),
            series = readUpdateFlag(playlistId, "update_series_", "update_series"),
            channels = readUpdateFlag(playlistId, "update_channels_", "update_channels"),
            epg = readUpdateFlag(playlistId, "update_epg_", "update_epg")
        )
    }

    fun applyPolicy(
        playlistId: Long,
        films: Boolean,
        series: Boolean,
        channels: Boolean,
        epg: Boolean
    ) {
        // Example: if films is stored true and the films argument is true, false is stored; if the
        // argument is false, the stored value is kept. This method can only clear allowed flags.
        val existing = getPolicy(playlistId)
        // Each flag that is set withdraws that content type from the allowed set.
        val updated = AccessPolicy(
            films = existing.films && !films,
            series = existing.series && !series,
            channels = existing.channels && !channels,
            epg = existing.epg && !epg
        )

        // Ids of zero or below skip every write, although getPolicy above has already run.
        if (playlistId > 0L) {
            policyPrefs.edit()
                .putBoolean(scopedKey(playlistId, "allowed_films_"), updated.films)
                .putBoolean(scopedKey(playlistId, "allowed_series_"), updated.series)
                .putBoolean(scopedKey(playlistId, "allowed_channels_"), updated.channels)
                .putBoolean(scopedKey(playlistId, "allowed_epg_"), updated.epg)
                .apply()
            // The update flags are trimmed again, so a type that was just disallowed stays out of
            // the update selection.
            writeUpdatePolicy(playlistId, getUpdatePolicy(playlistId).intersect(updated))
            refreshIfActivePlaylist(playlistId)
        }
    }

    /**
     * Widens the stored **`allowed_*`** flags with the given ones, then sets the **`update_*`** flags
     * to the given or previously selected types, limited to what is now allowed.
     */
    fun mergeUpdatePolicy(
        playlistId: Long,
        films: Boolean,
        series: Boolean,
        channels: Boolean,
        epg: Boolean
    ) {
        if (playlistId <= 0L) return

        val existingAllowed = getPolicy(playlistId)
        // Each flag is true if it was passed in or was already allowed, so this step only widens
        // what is allowed.
        val mergedAllowed = AccessPolicy(
            films = films || existingAllowed.films,
            series = series || existingAllowed.series,
            channels = channels || existingAllowed.channels,
            epg = epg || existingAllowed.epg
        )

        policyPrefs.edit()
            .putBoolean(scopedKey(playlistId, "allowed_films_"), mergedAllowed.films)
            .putBoolean(scopedKey(playlistId, "allowed_series_"), mergedAllowed.series)
            .putBoolean(scopedKey(playlistId, "allowed_channels_"), mergedAllowed.channels)
            .putBoolean(scopedKey(playlistId, "allowed_epg_"), mergedAllowed.epg)
            .apply()

        // This read may take the unscoped IPTVPrefs value when a scoped update key has never been
        // written.
        val existingUpdateIntent = getUpdatePolicy(playlistId)
        val intentFilms = films || existingUpdateIntent.films
        val intentSeries = series || existingUpdateIntent.series
        val intentChannels = channels || existingUpdateIntent.channels
        val intentEpg = epg || existingUpdateIntent.epg

        // Example: films is false, the update intent is true and films is allowed, so
        // update_films_ is stored true. If films were disallowed, the result would be false.
        val merged = AccessPolicy(
            films = intentFilms && mergedAllowed.films,
            series = intentSeries && mergedAllowed.series,
            channels = intentChannels && mergedAllowed.channels,
            epg = intentEpg && mergedAllowed.epg
        )

        policyPrefs.edit()
            .putBoolean(scopedKey(playlistId, "update_films_"), merged.films)
            .putBoolean(scopedKey(playlistId, "update_series_"), merged.series)
            .putBoolean(scopedKey(playlistId, "update_channels_"), merged.channels)
            .putBoolean(scopedKey(playlistId, "update_epg_"), merged.epg)
            .apply()

        refreshIfActivePlaylist(playlistId)
    }

    fun applySelection(playlistId: Long, selection: AccessPolicy) {
        if (playlistId <= 0L) {
            return
        }

        // Only the update flags change here. A selection that asks for a type the playlist does
        // not allow is cut back to the allowed set.
        val effectiveSelection = selection.intersect(getPolicy(playlistId))
        writeUpdatePolicy(playlistId, effectiveSelection)
        refreshIfActivePlaylist(playlistId)
    }

    /**
     * Logos and keepFavorites are not covered by the policy and pass through unchanged; ids of zero or below return
     * the options untouched.
     */
    fun intersectOptions(playlistId: Long, options: PolicyOptions): PolicyOptions {
        if (playlistId <= 0L) {
            return options
        }

        val policy = getPolicy(playlistId)

        return PolicyOptions(
            films = options.films && policy.films,
            series = options.series && policy.series,
            channels = options.channels && policy.channels,
            epg = options.epg && policy.epg,
            keepFavorites = options.keepFavorites,
            logos = options.logos
        )
    }

    fun refreshIfActivePlaylist(playlistId: Long) {
        // For any other playlist, the unscoped IPTVPrefs keys are left as they are.
        if (SessionManager.getInstance(appContext).getActivePlaylistId() == playlistId) {
            saveDefaultUpdatePolicy(playlistId)
        }
    }

    fun saveDefaultUpdatePolicy(playlistId: Long) {
        if (playlistId <= 0L) {
            return
        }

        // The unscoped keys hold the effective policy of one playlist at a time, and each call
        // overwrites them.
        val policy = getEffectivePolicy(playlistId)
        iptvPrefs.edit()
            .putBoolean("update_films", policy.films)
            .putBoolean("update_series", policy.series)
            .putBoolean("update_channels", policy.channels)
            .putBoolean("update_epg", policy.epg)
            .apply()
    }

    fun readUpdateFlag(
        playlistId: Long,
        scopedPrefix: String,
        legacyKey: String
    ): Boolean {
        val scopedKey = scopedKey(playlistId, scopedPrefix)

        // contains is needed because getBoolean cannot tell an absent key from a stored true.
        // Example: if update_epg_12 is absent, the method returns update_epg from IPTVPrefs, or
        // true if that key is also absent.
        return if (policyPrefs.contains(scopedKey)) {
            policyPrefs.getBoolean(scopedKey, true)
        } else {
            iptvPrefs.getBoolean(legacyKey, true)
        }
    }

    /**
     * The id is not checked here, so callers guard against ids of zero or below before writing.
     */
    fun writeUpdatePolicy(playlistId: Long, policy: AccessPolicy) {
        policyPrefs.edit()
            .putBoolean(scopedKey(playlistId, "update_films_"), policy.films)
            .putBoolean(scopedKey(playlistId, "update_series_"), policy.series)
            .putBoolean(scopedKey(playlistId, "update_channels_"), policy.channels)
            .putBoolean(scopedKey(playlistId, "update_epg_"), policy.epg)
            .apply()
    }

    /**
     * Example: prefix allowed_films_ and id 42 give allowed_films_42.
     */
    fun scopedKey(playlistId: Long, prefix: String): String {
        return prefix + playlistId
    }
}
