package app.epg;

import com.albevo.wave_iptv.FilmsActivity;

/**
 * Menu jobs of the films screen, chosen by kind; they stand in FilmsActivityTask under the same
 * kinds. 28 is the toolbar playlist switcher: FilmsActivityTask mode 28 reads the user's playlists
 * in the background and the switcher's dialog (androidx.media3.exoplayer.video.k_2 kind 4) offers them.
 */
public final class FilmsMenuAction implements Runnable {
    public final FilmsActivity activity;
    public final int kind;

    public FilmsMenuAction(FilmsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        new FilmsActivityTask(activity, kind).run();
    }
}
