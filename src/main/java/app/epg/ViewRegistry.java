/*
 * Keeps views keyed by remote key, together with an action, a label and a container, and resolves
 * which view is active.
 */
package app.epg;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.remote.RemoteAction;
import app.remote.RemoteKey;

import java.util.EnumMap;

public final class ViewRegistry {
    public final EnumMap<RemoteKey, View> viewsByType;
    public final RemoteAction listener;
    public final TextView label;
    public final LinearLayout container;
    public boolean hidden;
    public View cachedView;

    public ViewRegistry(RemoteAction action, TextView label, LinearLayout container) {
        this.listener = action;
        this.label = label;
        this.container = container;
        this.hidden = false;
        this.viewsByType = new EnumMap<>(RemoteKey.class);
    }

    /**
     * A cached view wins. Otherwise the first registered view in RemoteKey declaration order is
     * returned, or null when none is registered.
     */
    public final View getActiveView() {
        View cached = cachedView;
        if (cached != null) {
            return cached;
        }
        for (RemoteKey rk : RemoteKey.values()) {
            View v = (View) viewsByType.get(rk);
            if (v != null) {
                return v;
            }
        }
        return null;
    }
}
