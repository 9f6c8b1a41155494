/*
 * Keeps a weak registry from each RecyclerView to its FadingEdgeAttachment and wires up the
 * drawable and listeners. attach computes pixel sizes, adds the drawable to the host overlay,
 * registers scroll, layout and attach-state listeners, and turns off the list's built-in fading
 * edges and overscroll effect. detach reverses this for whichever views are still alive.
 */
package app.util;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewParent;

import androidx.recyclerview.widget.RecyclerView;

import java.util.WeakHashMap;

public abstract class FadingEdges {
    /**
     * Weak keys let a list be garbage-collected without an explicit detach.
     */
    public static final WeakHashMap attached = new WeakHashMap();

    public static void attach(RecyclerView recyclerView, float edgeWidthDp, int edgeColor) {
        if (recyclerView == null) {
            return;
        }
        // Detaching first keeps a second attach from adding a second set of listeners and a second
        // drawable.
        detach(recyclerView);
        int fadeWidth = Math.max(1, Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, edgeWidthDp, recyclerView.getResources().getDisplayMetrics())));
        // The spread is the larger of 18dp and 45% of the fade width, and at least 1px; at density
        // 2, a 40dp fade gives 80px and a spread of 36px, while 100dp gives 200px and 90px.
        int spread = Math.max(Math.max(1, Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18.0F, recyclerView.getResources().getDisplayMetrics()))), Math.round(fadeWidth * 0.45F));
        ViewParent parent = recyclerView.getParent();
        // Prefers the parent as overlay host so the fade can extend past the list; a list with no
        // View parent draws on itself.
        View overlayHost = parent instanceof View ? (View) parent : recyclerView;
        FadingEdgeAttachment attachment = new FadingEdgeAttachment(recyclerView, overlayHost, fadeWidth, spread, edgeColor);
        RecyclerView listRef = (RecyclerView) attachment.recyclerRef.get();
        View host = (View) attachment.parentRef.get();
        if (listRef != null && host != null) {
            host.getOverlay().add(attachment.drawable);
            listRef.addOnScrollListener(attachment.scrollListener);
            listRef.addOnLayoutChangeListener(attachment.leftEdgeListener);
            host.addOnLayoutChangeListener(attachment.rightEdgeListener);
            listRef.addOnAttachStateChangeListener(attachment.attachListener);
            attachment.invalidateEdges();
        }
        attached.put(recyclerView, attachment);
        recyclerView.setHorizontalFadingEdgeEnabled(false);
        recyclerView.setVerticalFadingEdgeEnabled(false);
        // 2 is View.OVER_SCROLL_NEVER, which removes the overscroll effect that would overlap the
        // fades.
        recyclerView.setOverScrollMode(2);
        recyclerView.invalidate();
    }

    public static void detach(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return;
        }
        // Removing from the registry first means a repeated detach returns early.
        FadingEdgeAttachment attachment = (FadingEdgeAttachment) attached.remove(recyclerView);
        if (attachment == null) {
            return;
        }
        RecyclerView listRef = (RecyclerView) attachment.recyclerRef.get();
        View host = (View) attachment.parentRef.get();
        if (listRef != null) {
            listRef.removeOnScrollListener(attachment.scrollListener);
            listRef.removeOnLayoutChangeListener(attachment.leftEdgeListener);
            listRef.removeOnAttachStateChangeListener(attachment.attachListener);
            listRef.invalidate();
        }
        if (host != null) {
            host.removeOnLayoutChangeListener(attachment.rightEdgeListener);
            host.getOverlay().remove(attachment.drawable);
            host.invalidate();
        }
    }
}
