/*
 * Animator listener shared by two EpgFragment animations and selected by listenerKind. Kind 0
 * switches the integrated menu container and the drawer layout to hardware layers when its
 * animation starts. Kind 1 decides, when its animation ends, whether to show the integrated menu.
 * Both kinds cast the fragment to EpgFragment, so it must be one, and cancel and repeat do nothing
 * for any kind.
 */
package app.epg;

import android.animation.Animator;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.albevo.wave_iptv.EpgFragment;

public final class AnimatorFragmentListener implements Animator.AnimatorListener {
    /**
     * 0 or 1 selects the behaviour; any other value falls through every switch with no effect.
     */
    public final int listenerKind;
    public final Fragment fragment;

    public AnimatorFragmentListener(Fragment fragment, int listenerKind) {
        this.listenerKind = listenerKind;
        this.fragment = fragment;
    }


    /**
     * Kinds 0 and 1 ignore cancel and repeat; only start and end differ by kind. (Leanback's own
     * PlaybackSupportFragment fade listener, merged in under other kinds, is left to leanback.)
     */
    public void onAnimationCancel(Animator animation) {
        switch (listenerKind) {
            case 0: default:
                return;
        }
    }

    public void onAnimationEnd(Animator animation) {
        switch (listenerKind) {
            case 0:
                break;
            case 1: {
                EpgFragment epgFragment = (EpgFragment) fragment;
                // The menu is shown only while the fragment is added, not detached and the menu is
                // not already visible. Otherwise, if the menu is hidden, animationPending and
                // expandingMenu are both cleared; if it is already visible, nothing changes.
                if (!epgFragment.isAdded() || epgFragment.isDetached() || epgFragment.isMenuVisible) {
                    if (!epgFragment.isMenuVisible) {
                        epgFragment.animationPending = false;
                        epgFragment.expandingMenu = false;
                    }
                } else {
                    // Tout est bon : on affiche le menu
                    epgFragment.showIntegratedMenu(true);
                }
                break;
            }
        }
    }

    public void onAnimationRepeat(Animator animation) {
        switch (listenerKind) {
            case 0: default:
                return;
        }
    }

    public void onAnimationStart(Animator animation) {
        switch (listenerKind) {
            case 0: {
                EpgFragment epgFragment = (EpgFragment) fragment;
                try {
                    // Utiliser LAYER_TYPE_HARDWARE pour une animation fluide
                    if (epgFragment.integratedMenuContainer != null) {
                        // A null menu container is skipped. Any exception from either call is
                        // logged and swallowed, so the animation goes on even if the layers cannot
                        // be set.
                        epgFragment.integratedMenuContainer.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    }
                    epgFragment.getDrawerLayout().setLayerType(View.LAYER_TYPE_HARDWARE, null);
                } catch (Exception e) {
                    Log.e("com.albevo.wave_iptv.EpgFragment", "Erreur lors du d\u00e9marrage de l'animation coordonn\u00e9e", e);
                }
                break;
            }
            case 1:
                break;
        }
    }

    private void onAnimationAbort(Animator animation) {
    }

    private void onAnimationBegin(Animator animation) {
    }

    private void onAnimationDrop(Animator animation) {
    }

    private void onAnimationFinish(Animator animation) {
    }

    private void onAnimationHalt(Animator animation) {
    }

    private void onAnimationPause(Animator animation) {
    }

    private void onAnimationResume(Animator animation) {
    }

    private void onAnimationTick(Animator animation) {
    }
}
