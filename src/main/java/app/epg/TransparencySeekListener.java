/*
 * Handles the panel background transparency slider. Every progress change updates the optional
 * label. Changes made by the user are stored in progress[0], and applyTask is reposted 48 ms
 * later, so a fast drag ends in one apply rather than one per step. When the touch ends, the
 * pending post is cancelled and applyTask runs at once on the calling thread.
 */
package app.epg;

import android.os.Handler;
import android.widget.SeekBar;
import android.widget.TextView;

import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

// SeekBar listener for the panel background transparency slider: updates the label live and, on release,
// forces an immediate apply.
public final class TransparencySeekListener implements SeekBar.OnSeekBarChangeListener {

    public final VideoPlayerActivity_TV player;
    public final TextView label;
    /**
     * One-element holder shared with the creator; slot 0 receives the latest user-chosen value.
     */
    public final int[] progress;
    public final Handler handler;
    public final BackgroundTask applyTask;

    public TransparencySeekListener(VideoPlayerActivity_TV player, TextView label, int[] progress, Handler handler, BackgroundTask applyTask) {
        this.player = player;
        this.label = label;
        this.progress = progress;
        this.handler = handler;
        this.applyTask = applyTask;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The label follows every change, including ones set from code.
        if (label != null) {
            label.setText(player.getString(R.string.navigator_live_settings_panel_transparency_value, progress));
        }
        // Changes set from code only update the label; they neither store the value nor schedule
        // an apply.
        if (fromUser) {
            this.progress[0] = progress;
            // Removing before posting restarts the 48 ms wait on every move, so the apply fires
            // only once the slider has paused.
            handler.removeCallbacks(applyTask);
            handler.postDelayed(applyTask, 48);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        // Read from the SeekBar so a value is stored on release even if no change came from the
        // user.
        progress[0] = seekBar.getProgress();
        // Force immediate apply on release
        handler.removeCallbacks(applyTask);
        applyTask.run();
    }
}
