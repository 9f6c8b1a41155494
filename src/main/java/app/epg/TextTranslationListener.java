/*
 * One-shot layout listener that moves a label down by the on-screen vertical distance from the
 * anchor view to the container view, measured from the label's own top.
 */
package app.epg;

import android.view.View;
import android.widget.TextView;

import kotlin.ranges.RangesKt;

public final class TextTranslationListener implements View.OnLayoutChangeListener {
    public final View anchorView;
    public final View containerView;
    public final TextView label;

    public TextTranslationListener(View anchorView, View containerView, TextView label) {
        this.anchorView = anchorView;
        this.containerView = containerView;
        this.label = label;
    }

    @Override // android.view.View.OnLayoutChangeListener
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // The listener removes itself first, so only the first layout after registration moves the
        // label.
        view.removeOnLayoutChangeListener(this);
        int[] anchorLocation = new int[2];
        this.anchorView.getLocationOnScreen(anchorLocation);
        int[] containerLocation = new int[2];
        this.containerView.getLocationOnScreen(containerLocation);
        // Vertical distance between the container and the anchor on screen
        int offset = containerLocation[1] - anchorLocation[1];
        View labelView = this.label;
        // Worked example: anchor at y 100 and container at y 340 give an offset of 240; with a
        // label top of 40 the translation is 200. A negative result is clamped to 0, so the label
        // is never moved up.
        labelView.setTranslationY(RangesKt.coerceAtLeast(offset - labelView.getTop(), 0));
    }
}
