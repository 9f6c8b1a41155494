/*
 * Holds the state of one fading-edge attachment: weak references to the list and the view whose
 * overlay draws the fade, the drawable itself, and the listeners FadingEdges registers and later
 * removes. The weak references keep the attachment from holding either view in memory;
 * invalidateEdges redraws only while the host view is still alive.
 */
package app.util;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.epg.ViewAttachListener;

import java.lang.ref.WeakReference;

public final class FadingEdgeAttachment {

    public final WeakReference recyclerRef;
    public final WeakReference parentRef;
    public final FadingEdgeDrawable drawable;
    public final androidx.leanback.app.h_2 scrollListener;
    public final LayoutInvalidator leftEdgeListener;
    public final LayoutInvalidator rightEdgeListener;
    public final ViewAttachListener attachListener;

    public FadingEdgeAttachment(RecyclerView recycler, View host, int edgeWidth, int edgeSpread,
                                int edgeColor) {
        scrollListener = new androidx.leanback.app.h_2(this, 10);
        // Mode 0 is registered on the list and mode 1 on the host; LayoutInvalidator handles both
        // the same way.
        leftEdgeListener = new LayoutInvalidator(this, 0);
        rightEdgeListener = new LayoutInvalidator(this, 1);
        attachListener = new ViewAttachListener(this, 4);
        recyclerRef = new WeakReference(recycler);
        parentRef = new WeakReference(host);
        drawable = new FadingEdgeDrawable(recyclerRef, parentRef, edgeWidth, edgeSpread, edgeColor);
    }

    public void invalidateEdges() {
        View host = (View) parentRef.get();
        if (host == null) {
            return;
        }
        // Invalidates both the drawable and the host, because the drawable is in the host's
        // overlay.
        drawable.invalidateSelf();
        host.invalidate();
    }
}
