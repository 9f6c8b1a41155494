/*
 * Settles the EPG side menu when its slide animation ends. It puts the menu container and the
 * drawer layout back to no hardware layer, then either forces the closed state or, for an opening,
 * posts an EpgRefreshTask to the fragment's view.
 */
package app.epg;

import android.animation.Animator;
import android.util.Log;
import android.view.View;

import com.albevo.wave_iptv.EpgFragment;

public final class EpgAnimatorListener implements Animator.AnimatorListener {
    public final EpgFragment fragment;
    public final boolean opened;
    public final float menuOffset;

    public EpgAnimatorListener(EpgFragment epgFragment, boolean opened, float menuOffset) {
        this.fragment = epgFragment;
        this.opened = opened;
        this.menuOffset = menuOffset;
    }

    /**
     * Empty, because a cancelled Animator still receives onAnimationEnd, so cleanup runs there as
     * well.
     */
    @Override // android.animation.Animator.AnimatorListener
    public final void onAnimationCancel(Animator animator) {
    }

    @Override // android.animation.Animator.AnimatorListener
    public final void onAnimationEnd(Animator animator) {
        EpgFragment epgFragment = this.fragment;
        try {
            View menuContainer = epgFragment.integratedMenuContainer;
            if (menuContainer != null) {
                menuContainer.setLayerType(View.LAYER_TYPE_NONE, null);
            }
            epgFragment.getDrawerLayout().setLayerType(View.LAYER_TYPE_NONE, null);
            boolean opened = this.opened;
            float offset = this.menuOffset;
            // Closing clears both flags and forces the closed state at the offset cut to an int,
            // so 240.7 becomes 240.
            if (!opened) {
                epgFragment.forceMenuClosedState((int) offset);
                epgFragment.expandingMenu = false;
                epgFragment.animationPending = false;
            } else if (epgFragment.isAdded() && !epgFragment.isDetached()) {
                View rootView = epgFragment.getView();
                if (rootView != null) {
                    rootView.post(new EpgRefreshTask(epgFragment, 0));
                }
                epgFragment.animationPending = false;
            }
        } catch (Exception e) {
            Log.e("com.albevo.wave_iptv.EpgFragment", "Erreur lors de la fin de l'animation", e);
        }
    }

    @Override // android.animation.Animator.AnimatorListener
    public final void onAnimationRepeat(Animator animator) {
    }

    @Override // android.animation.Animator.AnimatorListener
    public final void onAnimationStart(Animator animator) {
    }
}
