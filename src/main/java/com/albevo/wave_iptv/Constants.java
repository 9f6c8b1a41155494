/*
 * Holds shared keys and IDs: broadcast action names for watched content, favourites, group, EPG
 * and channel-metadata changes, the extra keys that carry playlist, channel, group and EPG values
 * with those broadcasts, and two reserved group IDs. The private constructor stops the class from
 * being instantiated.
 */
package com.albevo.wave_iptv;

public class Constants {

    private Constants() {
        // prevent instantiating
    }

    // Broadcast actions
    public static final String ACTION_CONTENT_WATCHED = "com.albevo.wave_iptv.ACTION_CONTENT_WATCHED";
    /**
     * Action names carry the app's package prefix, which keeps them distinct from actions
     * broadcast by other apps.
     */
    public static final String ACTION_FAVORITES_ORDER_CHANGED = "com.albevo.wave_iptv.ACTION_FAVORITES_ORDER_CHANGED";
    public static final String ACTION_GROUP_ORDER_CHANGED = "com.albevo.wave_iptv.ACTION_GROUP_ORDER_CHANGED";
    public static final String ACTION_GROUP_VISIBILITY_CHANGED = "com.albevo.wave_iptv.ACTION_GROUP_VISIBILITY_CHANGED";
    public static final String ACTION_GROUP_NAME_CHANGED = "com.albevo.wave_iptv.ACTION_GROUP_NAME_CHANGED";

    // Broadcast actions for EPG and channel metadata changes
    public static final String ACTION_EPG_UPDATED = "com.albevo.wave_iptv.ACTION_EPG_UPDATED";
    public static final String ACTION_CHANNEL_METADATA_CHANGED = "com.albevo.wave_iptv.ACTION_CHANNEL_METADATA_CHANGED";

    // Broadcast extras keys
    public static final String EXTRA_PLAYLIST_ID = "extra_playlist_id";
    public static final String EXTRA_CHANNEL_ID = "extra_channel_id";
    public static final String EXTRA_GROUP_ID = "extra_group_id";
    public static final String EXTRA_EPG_DATE = "extra_epg_date";
    public static final String EXTRA_EPG_PLAYLIST_ID = "extra_epg_playlist_id";

    // Special group IDs
    public static final long FAVORITES_GROUP_ID = -999L;
    public static final long ALL_VOD_GROUP_ID = -1000L;

    // Broadcast action to request EPG preloading
    public static final String ACTION_PRELOAD_EPG = "com.albevo.wave_iptv.ACTION_PRELOAD_EPG";
}
