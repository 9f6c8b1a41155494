package app.tasks;

import android.view.View;

/** Keeps the splash light sweep rotating about its centre once its size is known. */
public final class SweepPivotListener implements View.OnLayoutChangeListener {
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int width = right - left;
        int height = bottom - top;
        if (width > 0 && height > 0) {
            v.setPivotX(width / 2f);
            v.setPivotY(height / 2f);
        }
    }
}
