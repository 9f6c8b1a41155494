/*
 * Redraws the fading edges of its attachment whenever the list or its host is laid out again;
 * every mode value leads to the same invalidateEdges call.
 */
package app.util;

import android.view.View;

public final class LayoutInvalidator implements View.OnLayoutChangeListener {

    public final int mode;
    public final FadingEdgeAttachment owner;

    public LayoutInvalidator(FadingEdgeAttachment owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft,
                               int oldTop, int oldRight, int oldBottom) {
        switch (mode) {
            case 0 -> owner.invalidateEdges();
            default -> owner.invalidateEdges();
        }
    }
}
