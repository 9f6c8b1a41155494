package com.albevo.wave_iptv.utils;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView with sticky focus centering.
 * <p>
 * Centers the focused child in a preferred zone while respecting the scroll
 * container's beginning and end. Uses a small threshold so small moves stay
 * in place.
 * <p>
 * This variant does not debounce; it reacts immediately to focus changes.
 */
public class StickyFocusScrollView extends ScrollView {

    /**
     * Whether the sticky-edge behavior is enabled. When false, behaves like a standard ScrollView.
     */
    public boolean stickyEnabled = true;

    /**
     * Edge threshold in pixels: if a child is within this distance from the top
     * or bottom of the viewport, we do not recentre it.
     */
    public int edgeThresholdPx;

    /**
     * Anchor fraction for where to place the focused child inside the preferred zone (0.5 = center).
     */
    public float anchorFraction = 0.5f;

    /**
     * The 48dp edge threshold is converted once here; at density 2.0 it becomes 96px and stays
     * fixed unless setEdgeThresholdPx is called.
     */
    public StickyFocusScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 48dp edge threshold
        float density = context.getResources().getDisplayMetrics().density;
        edgeThresholdPx = Math.round(48f * density);
        setSmoothScrollingEnabled(true);
    }

    public void setStickyEnabled(boolean enabled) {
        this.stickyEnabled = enabled;
    }

    public float getAnchorFraction() {
        return anchorFraction;
    }

    /**
     * Values outside 0..1 are clamped, so 1.7 becomes 1 and the anchor sits at the bottom of the
     * padded viewport.
     */
    public void setAnchorFraction(float anchorFraction) {
        // Clamp to [0,1]
        this.anchorFraction = Math.max(0f, Math.min(1f, anchorFraction));
    }

    public int getEdgeThresholdPx() {
        return edgeThresholdPx;
    }

    /**
     * Negative values become 0, which turns off the edge skip.
     */
    public void setEdgeThresholdPx(int px) {
        this.edgeThresholdPx = Math.max(0, px);
    }

    /**
     * Called for child rectangle requests. We decide whether to recentre.
     */
    @Override
    public final boolean requestChildRectangleOnScreen(View child, Rect rectangle, boolean immediate) {
        // Declared final, so subclasses cannot change how focus requests are centred.
        if (!stickyEnabled) {
            return super.requestChildRectangleOnScreen(child, rectangle, immediate);
        }
        final int paddingTop = getPaddingTop();
        final int paddingBottom = getPaddingBottom();
        final int viewportHeight = getHeight() - paddingTop - paddingBottom;
        // Before layout the height is 0, so no anchor can be computed and the default handling
        // applies.
        if (viewportHeight <= 0) {
            return super.requestChildRectangleOnScreen(child, rectangle, immediate);
        }

        // Compute child rect in our coordinates
        final Rect crect = new Rect();
        child.getDrawingRect(crect);
        // Moves the child's rect into this view's coordinates so it can be compared against the
        // padding bounds.
        offsetDescendantRectToMyCoords(child, crect);
        crect.offset(0, -getScrollY());

        final int childHeight = crect.height();
        // If the child doesn't fit entirely in the viewport after padding, fall back to default behavior
        if (childHeight <= 0 || childHeight >= viewportHeight) {
            return super.requestChildRectangleOnScreen(child, rectangle, immediate);
        }

        final int contentTop = paddingTop;
        final int contentBottom = getHeight() - paddingBottom;

        // Skip recentring when the child is near the top or bottom edge.
        final boolean nearTop = (crect.top - contentTop) < edgeThresholdPx;
        // Compares positions relative to the visible viewport, so the scroll offset is removed; a
        // child within 48dp of the viewport's top or bottom keeps its default handling.
        final boolean nearBottom = (contentBottom - crect.bottom) < edgeThresholdPx;

        boolean handled = false;
        if (!nearTop && !nearBottom) {
            // With a height of 1000, padding of 0 and a fraction of 0.5, the anchor is 500; a
            // 100px child gets a target top of 450.
            int anchor = Math.round(viewportHeight * anchorFraction) + contentTop;
            int viewCenter = anchor - childHeight / 2;

            int deltaY = crect.top - viewCenter;
            // Moves of 2px or less fall through to the default behavior instead of scrolling.
            if (Math.abs(deltaY) > 2) { // only scroll if beyond threshold

                if (immediate) {
                    scrollBy(0, deltaY);
                    return true;
                } else {
                    smoothScrollBy(0, deltaY);
                    return true;
                }
            }
        }

        // Otherwise use default behavior
        if (super.requestChildRectangleOnScreen(child, rectangle, immediate)) {
            return true;
        }
        // Always false here, since every scrolling path returns before this line.
        return handled;
    }
}
