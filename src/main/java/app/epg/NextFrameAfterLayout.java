package app.epg;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Merged one-shot pre-draw listener of the app (kinds 1 and 2 do the same): on the next pre-draw
 * pass of view it removes itself and posts action to the next animation frame, so the action runs
 * once the layout has settled.
 */
public final class NextFrameAfterLayout implements ViewTreeObserver.OnPreDrawListener {
    public final View view;
    public final Runnable action;
    public final int kind;

    public NextFrameAfterLayout(View view, Runnable action, int kind) {
        this.view = view;
        this.action = action;
        this.kind = kind;
    }

    @Override
    public boolean onPreDraw() {
        ViewTreeObserver observer = view.getViewTreeObserver();
        if (observer.isAlive()) observer.removeOnPreDrawListener(this);
        view.postOnAnimation(action);
        return true;
    }
}
