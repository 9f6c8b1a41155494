/*
 * Key listener with two behaviours picked by mode. Mode 0 passes D-pad up and down presses on a
 * RecyclerView child to the hosting FilmsActivity's handleGridNavigation and returns its answer.
 * Any other mode moves focus to the stored view on D-pad up and consumes that press. Only
 * ACTION_DOWN events are acted on, so the matching key-up is never consumed.
 */
package app.epg;

import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.FilmsActivity;

public final class DpadKeyListener2 implements View.OnKeyListener {
    public final int mode;
    public final View view;

    public DpadKeyListener2(View view, int mode) {
        this.mode = mode;
        this.view = view;
    }

    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        switch (this.mode) {
            case 0:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    RecyclerView parent;
                    // A null parent, or any parent that is not a RecyclerView, falls through to
                    // false, so the key is left to normal handling.
                    if (v.getParent() instanceof RecyclerView) {
                        parent = (RecyclerView)v.getParent();
                    } else {
                        parent = null;
                    }

                    FilmsActivity activity;
                    if (this.view.getContext() instanceof FilmsActivity) {
                        activity = (FilmsActivity)this.view.getContext();
                    } else {
                        activity = null;
                    }

                    if (parent != null && activity != null && (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)) {
                        return activity.handleGridNavigation(parent, keyCode);
                    }
                }

                return false;
            default:
                boolean handled = false;
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    this.view.requestFocus();
                    handled = true;
                }

                return handled;
        }
    }
}
