/*
 * Repeats D-pad up or down scrolling on a RecyclerView while the key is held. handleKeyEvent turns
 * repeating on after a 500 ms hold and posts this Runnable to a main-looper Handler. run then
 * scrolls one step through VideoPlayerActivity_TV.scrollByKey and posts itself again every 110 ms.
 * The loop ends through stopRepeat on release, cancellation or another key, or when the focused
 * item reaches the edge in the held direction.
 */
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
 * Type 1 repeats a D-pad scroll on a RecyclerView while the key is held: active means repeating
 * and counter holds the key code. (Type 0, a video-surface check of the guide's PlayerView that
 * nothing created, is gone.)
 */
public final class EpgLoader2 implements Runnable {
    public final int type;
    public final Object subject;
    /**
     * Holds the main-looper Handler that both methods post this Runnable to and remove it from.
     */
    public final Object postTarget;
    public final Object source;
    public boolean active;
    public int counter;

    /**
     * Returns true when it consumes the event; false leaves the event to normal focus handling.
     */
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        RecyclerView recyclerView = (RecyclerView) this.subject;
        // Any key other than up or down, or a null list, also ends a running repeat.
        if ((keyCode != KeyEvent.KEYCODE_DPAD_UP && keyCode != KeyEvent.KEYCODE_DPAD_DOWN) || recyclerView == null) {
            stopRepeat();
            return false;
        }
        if (event.isCanceled()) {
            stopRepeat();
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_UP) {
            stopRepeat();
            return false;
        }
        // While repeating, each further down event is consumed and nothing else changes.
        if (this.active) {
            return event.getAction() == KeyEvent.ACTION_DOWN;
        }
        // Only start repeating once the key has been held long enough
        if (event.getEventTime() - event.getDownTime() < 500) {
            // Repeat events at 0 and 400 ms after the press return false; one at 550 ms starts the
            // loop.
            return false;
        }
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        this.counter = keyCode;
        if (!this.active) {
            this.active = true;
            Handler handler = (Handler) this.postTarget;
            // Removing before posting keeps at most one queued copy of this Runnable.
            handler.removeCallbacks(this);
            handler.post(this);
        }
        return true;
    }

    /**
     * When idle, it changes nothing: the flag is already false, and removing an absent callback
     * has no effect.
     */
    public void stopRepeat() {
        this.active = false;
        ((Handler) this.postTarget).removeCallbacks(this);
    }

    @Override // java.lang.Runnable
    public final void run() {
        View focusedItem = null;
        switch (this.type) {
            default:
                if (this.active) {
                    RecyclerView recyclerView = (RecyclerView) this.subject;
                    if (recyclerView != null) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            int itemCount = adapter.getItemCount();
                            // With no adapter, or with fewer than two items, the loop stops at
                            // once.
                            if (itemCount > 1) {
                                View focused = recyclerView.findFocus();
                                if (focused != null) {
                                    focusedItem = recyclerView.findContainingItemView(focused);
                                }
                                boolean shouldStop = false;
                                // If no item has focus, or its position is -1, shouldStop stays
                                // false and scrolling goes on.
                                if (focusedItem != null) {
                                    int position = recyclerView.getChildAdapterPosition(focusedItem);
                                    if (position != -1) {
                                        int keyCode = this.counter;
                                        // Up stops at position 0, down stops at itemCount - 1, and
                                        // any other stored key stops at once; with 10 items,
                                        // holding down stops at position 9.
                                        shouldStop = keyCode == KeyEvent.KEYCODE_DPAD_UP ? position <= 0 : keyCode != KeyEvent.KEYCODE_DPAD_DOWN || position >= itemCount - 1;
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
     * The Handler is bound to the main looper, so run executes on the main thread whatever thread
     * builds the object.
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
