package app.epg;

import com.albevo.wave_iptv.FilmsActivity;

/** Shows the active playlist's name in the films screen's integrated groups menu. */
public final class PlaylistLabelTask implements Runnable {
    public final FilmsActivity activity;
    public final String name;
    public final int kind;

    public PlaylistLabelTask(FilmsActivity activity, String name, int kind) {
        this.activity = activity;
        this.name = name;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (activity.activePlaylistLabel != null) {
            activity.activePlaylistLabel.setText(name != null ? name : "");
        }
    }
}
