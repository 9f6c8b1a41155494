package app.view;

import java.util.WeakHashMap;

/** Views the app keeps weak track of; DelayedAction reads the map before it moves focus. */
public final class ViewTracker {
    public static final WeakHashMap trackedViews = new WeakHashMap();

    private ViewTracker() {
    }
}
