package app.epg;

import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.SerieDetailsActivity;

/**
 * Listener told by an episode row when it takes focus (kind 18: the series details screen shows
 * that episode in its spotlight panel).
 */
public final class EpisodeFocusListener {
    public final Object owner;
    public final int kind;

    public EpisodeFocusListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    public void onEpisodeFocused(EpisodeEntity episode, int position) {
        switch (kind) {
            case 18:
                ((SerieDetailsActivity) owner).showSpotlightEpisode(episode, position);
                return;
            default:
                throw new IllegalStateException("EpisodeFocusListener kind " + kind);
        }
    }
}
