package app.epg;

import com.albevo.wave_iptv.VideoPlayerActivity;

/** Posts a text to the player's UI; kind 12 shows it as the series part of the title. */
public final class PlayerTextTask implements Runnable {
    public final VideoPlayerActivity activity;
    public final String text;
    public final int kind;

    public PlayerTextTask(VideoPlayerActivity activity, String text, int kind) {
        this.activity = activity;
        this.text = text;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 12) {
            activity.updateTitle(text);
        }
    }
}
