package app.epg;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The callbacks waiting for the player's next session; the player's per-session reset drops them
 * (PlayerActionTask2 mode 28).
 */
public final class NewSessionListener {
    static final List<Runnable> pending = new CopyOnWriteArrayList<>();

    public static void clear() {
        pending.clear();
    }
}
