/*
 * Lists the four media tabs, each pairing a string resource id for its title with a fixed
 * lowercase key string.
 */
package app.epg;

public enum MediaTab {
    MOVIES(com.albevo.wave_iptv.R.string.btn_films, "movies"),
    SERIES(com.albevo.wave_iptv.R.string.btn_series, "series"),
    CHANNELS(com.albevo.wave_iptv.R.string.btn_chaines_tv, "channels"),
    PROGRAMS(com.albevo.wave_iptv.R.string.btn_programmes_tv, "programs");

    public final String key;
    public final int titleRes;
    private MediaTab(int titleRes, java.lang.String key) {
        this.key = key;
        this.titleRes = titleRes;
    }
}
