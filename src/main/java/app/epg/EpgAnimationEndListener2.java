/*
 * Completes a menu-closing animation on the EPG fragment. When the animation ends, it resets the
 * layer type of the menu container and the drawer to none, forces the menu into its closed state
 * at the target position, and clears the visible and expanding flags.
 */
package app.epg;

import android.animation.Animator;
import android.util.Log;
import android.view.View;

import com.albevo.wave_iptv.EpgFragment;

public final class EpgAnimationEndListener2 implements Animator.AnimatorListener {
    public final EpgFragment fragment;
    public final float targetValue;

    public EpgAnimationEndListener2(EpgFragment fragment, float targetValue) {
        this.fragment = fragment;
        this.targetValue = targetValue;
    }

    /**
     * Cancel, repeat and start need no handling here.
     */
    @Override
    public final void onAnimationCancel(Animator animation) {
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        EpgFragment fragment = this.fragment;
        try {
            View view = fragment.integratedMenuContainer;
            if (view != null) {
                view.setLayerType(View.LAYER_TYPE_NONE, null);
            }
            fragment.getDrawerLayout().setLayerType(View.LAYER_TYPE_NONE, null);
            // The float target is cast to int, which truncates any fraction: 120.7 becomes 120.
            fragment.forceMenuClosedState((int) targetValue);
            fragment.isMenuVisible = false;
            fragment.expandingMenu = false;
        } catch (Exception e) {
            int i = EpgFragment.appResumeCount;
            Log.e("com.albevo.wave_iptv.EpgFragment", "Erreur lors de la fin de l'animation coordonnée", e);
            // expandingMenu is cleared even on failure, so it is not left set.
            fragment.expandingMenu = false;
        }
    }

    @Override
    public final void onAnimationRepeat(Animator animation) {
    }

    @Override
    public final void onAnimationStart(Animator animation) {
    }
}
