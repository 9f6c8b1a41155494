/*
 * Key listener whose mode picks a D-pad policy: mode 0 consumes every key, mode 1 passes up/down
 * presses inside a films grid to FilmsActivity, and any other mode consumes only the press of
 * DPAD_DOWN.
 */
package app.epg;

import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.FilmsActivity;

public final class DpadKeyListener implements View.OnKeyListener {
    public final int mode;

    public DpadKeyListener(int mode) {
        this.mode = mode;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        return (boolean) switch (mode) {
            case 0 -> {
                yield true;
            }
            case 1 -> {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Both lookups fall back to null, so a view outside a RecyclerView or outside
                    // FilmsActivity returns false and keeps default focus handling.
                    final RecyclerView recyclerView = v.getParent() instanceof RecyclerView ? (RecyclerView) v.getParent() : null;
                    final FilmsActivity activity = v.getContext() instanceof FilmsActivity ? (FilmsActivity) v.getContext() : null;

                    if (recyclerView != null && activity != null) {
                        if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                            yield activity.handleGridNavigation(recyclerView, keyCode);
                        }
                    }
                }
                yield false;
            }
            // Only the ACTION_DOWN of DPAD_DOWN returns true, so downward moves are blocked while
            // up, left and right pass through.
            default -> event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_DOWN;
        };
    }
}
