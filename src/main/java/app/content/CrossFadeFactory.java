/*
 * Glide transition that fades an ImageView from its current drawable to the newly loaded one
 * through a two-layer TransitionDrawable, starting from a transparent ColorDrawable when the view
 * is empty. Both constructors store the same two settings, with the arguments in different orders.
 * noFade and instant both build a transition with cross-fade off and zero duration.
 */
package app.content;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

public final class CrossFadeFactory implements com.bumptech.glide.request.transition.Transition<Object> {
    public final int duration;
    public final boolean crossFade;

    public CrossFadeFactory(boolean crossFade, int duration) {
        this.crossFade = crossFade;
        this.duration = duration;
    }

    public CrossFadeFactory(int duration, boolean crossFade) {
        this.duration = duration;
        this.crossFade = crossFade;
    }

    public static CrossFadeFactory noFade() {
        return new CrossFadeFactory(false, 0);
    }

    public static CrossFadeFactory instant() {
        return new CrossFadeFactory(false, 0);
    }

    @Override
    public boolean transition(Object resource, com.bumptech.glide.request.transition.Transition.ViewAdapter target) {
        // Assumes the resource is a Drawable and the target view is an ImageView; anything else
        // throws ClassCastException.
        Drawable newDrawable = (Drawable) resource;
        ImageView view = (ImageView) target.getView();
        Drawable drawable = view.getDrawable();
        if (drawable == null) {
            drawable = new ColorDrawable(0);
        }
        TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{drawable, newDrawable});
        // With cross-fade off, the old layer stays drawn underneath while the new one fades in.
        transitionDrawable.setCrossFadeEnabled(this.crossFade);
        transitionDrawable.startTransition(this.duration);
        view.setImageDrawable(transitionDrawable);
        // Returning true tells Glide the view's drawable has already been set here.
        return true;
    }
}
