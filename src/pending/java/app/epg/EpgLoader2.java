package app.epg;

import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

/**
 * Runnable with two jobs. Type 0 keeps checking a PlayerView's video surface after a player is
 * attached. Type 1 repeats a D-pad scroll on a RecyclerView while the key is held. For type 0,
 * active marks that the one rebind was done and counter counts attempts. For type 1, active means
 * repeating and counter holds the key code.
 */
public final class EpgLoader2 implements Runnable {
    public final int type;
    public final Object subject;
    public final Object postTarget;
    public final Object source;
    public boolean active;
    public int counter;

    /**
     * Type 0 instance. The PlayerView serves as the post queue. handleKeyEvent and stopRepeat cast
     * to Handler and RecyclerView, so they apply to type 1 only.
     */
    public EpgLoader2(EpgFragment epgFragment, PlayerView playerView, ExoPlayer exoPlayer) {
        this.type = 0;
        this.subject = epgFragment;
        this.postTarget = playerView;
        this.source = exoPlayer;
    }

    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        RecyclerView recyclerView = (RecyclerView) this.subject;
        // Only D-pad up (19) and down (20) drive the repeat. Any other key, a cancel, or key up
        // (action 1) stops it and returns false, so normal handling continues.
        if ((keyCode != 19 && keyCode != 20) || recyclerView == null) {
            stopRepeat();
            return false;
        }
        if (event.isCanceled()) {
            stopRepeat();
            return false;
        }
        if (event.getAction() == 1) {
            stopRepeat();
            return false;
        }
        // While repeating, down events are consumed, so the default focus move does not also fire.
        if (this.active) {
            return event.getAction() == 0;
        }
        // Only start repeating once the key has been held long enough
        if (event.getEventTime() - event.getDownTime() < 500) {
            return false;
        }
        // After the 500 ms hold, only a down event starts the repeat.
        if (event.getAction() != 0) {
            return false;
        }
        this.counter = keyCode;
        if (!this.active) {
            this.active = true;
            Handler handler = (Handler) this.postTarget;
            // Removing before posting keeps at most one pending run.
            handler.removeCallbacks(this);
            handler.post(this);
        }
        return true;
    }

    public void stopRepeat() {
        this.active = false;
        ((Handler) this.postTarget).removeCallbacks(this);
    }

    @Override // java.lang.Runnable
    public final void run() {
        View focusedItem = null;
        switch (this.type) {
            case 0:
                EpgFragment epgFragment = (EpgFragment) this.subject;
                PlayerView currentView = epgFragment.playerView;
                PlayerView boundView = (PlayerView) this.postTarget;
                // If the PlayerView or its player was replaced, checking stops. epgRepository is
                // cleared only if it still points here.
                if (currentView == boundView) {
                    Player player = boundView.getPlayer();
                    ExoPlayer exoPlayer = (ExoPlayer) this.source;
                    if (player == exoPlayer) {
                        EpgFragment.refreshVideoSurface(boundView);
                        View videoSurfaceView = boundView.getVideoSurfaceView();
                        boolean surfaceReady;
                        // Readiness is decided by the kind of surface view.
                        if (videoSurfaceView instanceof SurfaceView) {
                            // Any failure while querying the surface counts as not ready
                            try {
                                surfaceReady = ((SurfaceView) videoSurfaceView).getHolder().getSurface().isValid();
                            } catch (Throwable th) {
                                surfaceReady = false;
                            }
                        } else if (videoSurfaceView instanceof TextureView) {
                            surfaceReady = ((TextureView) videoSurfaceView).isAvailable();
                        } else if (videoSurfaceView == null) {
                            surfaceReady = false;
                        } else {
                            surfaceReady = videoSurfaceView.isShown();
                        }
                        // Zero sizes never count as undersized. A 1920-wide player with a
                        // 1700-wide surface gives 170000 < 172800, so it is undersized.
                        boolean undersized = false;
                        View currentSurfaceView = boundView.getVideoSurfaceView();
                        if (currentSurfaceView != null) {
                            int width = boundView.getWidth();
                            int height = boundView.getHeight();
                            int surfaceWidth = currentSurfaceView.getWidth();
                            int surfaceHeight = currentSurfaceView.getHeight();
                            // Surface covers less than 90% of the player in either dimension
                            if (width > 0 && height > 0 && surfaceWidth > 0 && surfaceHeight > 0
                                    && (surfaceWidth * 100 < width * 90 || surfaceHeight * 100 < height * 90)) {
                                undersized = true;
                            }
                        }
                        // The detach and reattach happens at most once per instance, because
                        // active is never reset here.
                        if (surfaceReady && undersized && !this.active) {
                            this.active = true;
                            boundView.setPlayer(null);
                            boundView.setPlayer(exoPlayer);
                            epgFragment.updateFromPlayerState(exoPlayer);
                            EpgFragment.refreshVideoSurface(boundView);
                        }
                        int attempts = this.counter + 1;
                        this.counter = attempts;
                        // At most 12 runs and 11 reposts, always at least 2 runs. The delay is 34
                        // ms if the surface is ready and 42 ms if not, so the worst case adds 11 ×
                        // 42 = 462 ms.
                        if (attempts < 12 && (!surfaceReady || undersized || attempts < 2)) {
                            boundView.postDelayed(this, surfaceReady ? 34L : 42L);
                            return;
                        }
                        if (epgFragment.epgRepository == this) {
                            epgFragment.epgRepository = null;
                        }
                        return;
                    }
                }
                if (epgFragment.epgRepository == this) {
                    epgFragment.epgRepository = null;
                }
                break;
            default:
                // Runs only while active, so a run still queued after stopRepeat does nothing.
                if (this.active) {
                    RecyclerView recyclerView = (RecyclerView) this.subject;
                    if (recyclerView != null) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            int itemCount = adapter.getItemCount();
                            // A null adapter or fewer than 2 items stops the repeat.
                            if (itemCount > 1) {
                                View focused = recyclerView.findFocus();
                                if (focused != null) {
                                    focusedItem = recyclerView.findContainingItemView(focused);
                                }
                                boolean shouldStop = false;
                                if (focusedItem != null) {
                                    int position = recyclerView.getChildAdapterPosition(focusedItem);
                                    if (position != -1) {
                                        int keyCode = this.counter;
                                        // Up stops at position 0 and down stops at the last item.
                                        // Any other key code stops. With no focused item or no
                                        // position, scrolling goes on.
                                        shouldStop = keyCode == 19 ? position <= 0 : keyCode != 20 || position >= itemCount - 1;
                                    }
                                }
                                if (!shouldStop) {
                                    int keyCode = this.counter;
                                    VideoPlayerActivity_TV.scrollByKey(recyclerView, keyCode);
                                    ((Handler) this.postTarget).postDelayed(this, 110L);
                                    return;
                                }
                            }
                        }
                        stopRepeat();
                    }
                }
                break;
        }
    }

    /**
     * Type 1 instance. The handler uses the main looper, so runs happen on the main thread.
     */
    public EpgLoader2(VideoPlayerActivity_TV videoPlayerActivity_TV, RecyclerView recyclerView) {
        this.type = 1;
        this.source = videoPlayerActivity_TV;
        this.postTarget = new Handler(Looper.getMainLooper());
        this.active = false;
        this.counter = 0;
        this.subject = recyclerView;
    }
}
