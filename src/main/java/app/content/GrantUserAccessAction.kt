/*
 * Grants a user every content permission and update flag, then refreshes the playlist if it is the
 * active one.
 */
package app.content

suspend fun StorageManager.grantUserAccess(userId: Long) {
        val store = getPlaylistStore()
        // A user id of zero or below changes nothing and triggers no refresh.
        if (userId > 0L) {
            store.policyPrefs.edit()
                .putBoolean(store.scopedKey(userId, "allowed_films_"), true)
                .putBoolean(store.scopedKey(userId, "allowed_series_"), true)
                .putBoolean(store.scopedKey(userId, "allowed_channels_"), true)
                .putBoolean(store.scopedKey(userId, "allowed_epg_"), true)
                .apply()
            store.policyPrefs.edit()
                .putBoolean(store.scopedKey(userId, "update_films_"), true)
                .putBoolean(store.scopedKey(userId, "update_series_"), true)
                .putBoolean(store.scopedKey(userId, "update_channels_"), true)
                .putBoolean(store.scopedKey(userId, "update_epg_"), true)
                .apply()
            // The refresh runs after both edits. apply() updates the in-memory preferences at
            // once, so the refresh sees the new flags.
            store.refreshIfActivePlaylist(userId)
        }
    }
