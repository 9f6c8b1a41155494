/*
 * Posted work for a RemoteControlMappingFragment row, chosen by mode. Mode 0 focuses a pinned
 * row's view, picking the view registered for the color button assigned to the row's host. When no
 * button is assigned it uses the cached view, and as a last resort it calls findView(). Any other
 * mode hides the row through the fragment's setTypedVisible.
 */
package app.epg;

import android.view.View;

import com.albevo.wave_iptv.RemoteControlMappingFragment;

import app.remote.ColorButton;

public final class EpgRowFocusRunnable implements Runnable {
    public final int mode;

    public final RemoteControlMappingFragment fragment;

    public final TypedViewHolder item;

    public EpgRowFocusRunnable(RemoteControlMappingFragment fragment, TypedViewHolder item, int mode) {
        this.mode = mode; this.fragment = fragment; this.item = item;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                RemoteControlMappingFragment fragment1 = this.fragment;
                TypedViewHolder item1 = this.item;
                // Rows that are not pinned are left alone.
                if (item1.pinned) {
                    ColorButton button = (ColorButton) fragment1.epgAssignments.get(item1.host);
                    View v;
                    if (button == null) {
                        v = item1.cachedView;
                    } else {
                        v = (View) item1.viewsByType.get(button);
                    }
                    // Falls back to findView() when no assigned button view or cached view exists;
                    // if that also gives null, nothing takes focus.
                    if (v == null) {
                        v = item1.findView();
                    }
                    if (v != null) {
                        v.requestFocus();
                    }
                }
                break;
            default:
                RemoteControlMappingFragment fragment = this.fragment;
                fragment.setTypedVisible(this.item, false);
                break;
        }
    }
}
