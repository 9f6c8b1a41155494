/*
 * Runnable posted for the remote-control mapping screen that either hides a view registry or moves
 * keyboard focus inside it. Mode 0 asks the fragment to set the registry not visible. Any other
 * mode picks a view to focus through a chain of fallbacks: the view registered for the key bound
 * to the registry's listener, then the cached view, then the registry's active view.
 */
package app.epg;

import android.view.View;

import com.albevo.wave_iptv.RemoteControlMappingFragment;

import app.remote.RemoteKey;

public final class FocusRestoreTask2 implements Runnable {
    private final int mode;
    private final RemoteControlMappingFragment fragment;
    private final ViewRegistry state;

    public FocusRestoreTask2(RemoteControlMappingFragment fragment, ViewRegistry state, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.state = state;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                this.fragment.setRegistryVisible(this.state, false);
                break;
            }
            default: {
                RemoteControlMappingFragment fragment = this.fragment;
                fragment.getClass();
                ViewRegistry state = this.state;
                // Focus is restored only while the registry's hidden flag is set; otherwise the
                // task does nothing.
                if (state.hidden) {
                    // keyAssignments maps a listener to its RemoteKey; a missing entry means no
                    // key is bound, so the cached view is tried instead of the per-key map.
                    RemoteKey key = (RemoteKey) fragment.keyAssignments.get(state.listener);
                    View view = null;
                    if (key == null) {
                        view = state.cachedView;
                    } else {
                        view = (View) state.viewsByType.get(key);
                    }

                    // If neither lookup gave a view, the registry's active view is used; if that
                    // is also null, focus stays where it is.
                    if (view == null) {
                        view = state.getActiveView();
                    }

                    if (view != null) {
                        view.requestFocus();
                    }
                }
            }
        }
    }
}
