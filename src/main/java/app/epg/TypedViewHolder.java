/*
 * Holds the title, container and per-ColorButton views of one entry, plus a pinned flag that
 * starts false and an optional cached view.
 */
package app.epg;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.EnumMap;

import app.remote.ColorButton;
import app.remote.EpgAction;

public final class TypedViewHolder {
    public final LinearLayout container;
    public final EpgAction host;
    public final TextView title;
    public boolean pinned;
    public View cachedView;
    public final EnumMap<ColorButton, View> viewsByType = new EnumMap<>(ColorButton.class);

    public TypedViewHolder(EpgAction host, TextView title, LinearLayout container) {
        this.host = host;
        this.title = title;
        this.container = container;
        this.pinned = false;
    }

    /**
     * Returns cachedView when set, else the first non-null view in ColorButton declaration order,
     * or null when none is registered.
     */
    public View findView() {
        if (cachedView != null) {
            return cachedView;
        }
        for (ColorButton m : ColorButton.values()) {
            View v = viewsByType.get(m);
            if (v != null) return v;
        }
        return null;
    }
}
