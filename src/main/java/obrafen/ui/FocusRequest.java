package obrafen.ui;

import android.view.View;

import java.lang.ref.WeakReference;

/** The view that had focus when a dialog opened; focus goes back to it when the dialog closes. */
public final class FocusRequest {
    public final WeakReference<View> viewRef;

    public FocusRequest(View view) {
        this.viewRef = new WeakReference<>(view);
    }
}
