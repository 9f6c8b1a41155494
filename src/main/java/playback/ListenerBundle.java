/*
 * Holds a player event listener and a first-frame listener together so both can be kept and passed
 * around as one value.
 */
package playback;

public final class ListenerBundle {
    public final PlayerEventListener playerListener;
    public final FirstFrameListener frameListener;

    public ListenerBundle(PlayerEventListener playerListener, FirstFrameListener frameListener) {
        this.playerListener = playerListener;
        this.frameListener = frameListener;
    }
}
