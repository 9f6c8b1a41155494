package app.epg;

import android.view.View;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;
import com.albevo.wave_iptv.ChaineTVEntity;

/**
 * One screen of the live player's multi-view (and the holder a channel row hands to the player):
 * the channel it shows, its own player and view, and where playback starts.
 */
public class PreviewDotsHolder {
    public int index;
    public boolean isMain;
    public ChaineTVEntity channel;
    public String source;
    public long startPosition = Long.MIN_VALUE;
    public long positionMs = Long.MIN_VALUE;
    public Object displayMode;
    public View container;
    public View focusView;
    public View border;
    public android.widget.TextView label;
    public ExoPlayer player;
    public PlayerView playerView;
    public boolean active;

    public PreviewDotsHolder(int index) {
        this.index = index;
        this.isMain = index == 0;
    }
}
