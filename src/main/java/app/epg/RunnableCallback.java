/*
 * Adapts a Runnable to the Callback interface by running it on cancel. Both modes behave
 * identically, and a null action makes onCancel do nothing.
 */
package app.epg;

import obrafen.ui.Callback;

/**
 * A {@link Callback} that runs the given runnable, if there is one.
 */
public final class RunnableCallback implements Callback {
    public final int mode;
    public final Runnable action;

    public RunnableCallback(Runnable action, int mode) {
        this.mode = mode;
        this.action = action;
    }

    @Override
    public final void onCancel() {
        switch (mode) {
            case 0: {
                Runnable r = action;
                // A null action is allowed, so callers can pass a callback with no work.
                if (r != null) {
                    r.run();
                }
                break;
            }
            default: {
                Runnable r = action;
                if (r != null) {
                    r.run();
                }
                break;
            }
        }
    }
}
