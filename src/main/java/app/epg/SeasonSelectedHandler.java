package app.epg;

import com.albevo.wave_iptv.SerieDetailsActivity;

/**
 * Listener told by SeasonAdapter when a season row is chosen (kind 5: the series details screen
 * loads that season).
 */
public final class SeasonSelectedHandler {
    public final Object owner;
    public final int kind;

    public SeasonSelectedHandler(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    public void onSeasonSelected(int season) {
        switch (kind) {
            case 5:
                ((SerieDetailsActivity) owner).selectSeason(season);
                return;
            default:
                throw new IllegalStateException("SeasonSelectedHandler kind " + kind);
        }
    }
}
