/*
 * Gives display-mode code the window, window manager, player view and ExoPlayer; callers here
 * tolerate null from each.
 */
package app.framerate;

import android.view.Window;
import android.view.WindowManager;

import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

public interface PlaybackHost {
    Window getWindow();
    WindowManager getWindowManager();
    PlayerView getPlayerView();
    ExoPlayer getPlayer();
}
