/*
 * Finishes one half of a flip between two image views, chosen by mode. Each branch turns the back
 * view to face forward over 300 ms on a hardware layer.
 */
package app.epg;

import android.view.View;
import android.widget.ImageView;

public final class FlipAnimationRunnable implements Runnable {
    public final int mode;
    public final ImageView frontView;
    public final ImageView backView;

    public FlipAnimationRunnable(ImageView imageView, ImageView imageView2, int i) {
        this.mode = i;
        this.frontView = imageView;
        this.backView = imageView2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            // INVISIBLE rather than GONE keeps the front view's space in layout while the back
            // view swings in from edge-on at -90 degrees.
            case 0:
                this.frontView.setVisibility(View.INVISIBLE);
                ImageView imageView = this.backView;
                imageView.setAlpha(1.0f);
                imageView.setRotationY(-90.0f);
                imageView.animate().rotationY(0.0f).setDuration(300L).withLayer().start();
                return;
            // GONE frees the front view's space, and resetting its rotation leaves it upright if
            // it is shown again.
            default:
                ImageView imageView2 = this.frontView;
                imageView2.setVisibility(View.GONE);
                imageView2.setRotationY(0.0f);
                this.backView.animate().rotationY(0.0f).setDuration(300L).withLayer().start();
                return;
        }
    }
}
