/*
 * At the start of a fade toward the visible state, makes the fragment's integrated menu container
 * visible and moves it and the drawer layout onto hardware layers. A fade toward hidden, and the
 * end, cancel and repeat events, do nothing.
 */
package app.epg;

import android.animation.Animator;
import android.util.Log;
import android.view.View;

import com.albevo.wave_iptv.EpgFragment;

// Listener pour l'animation de transition
public final class EpgFadeListener implements Animator.AnimatorListener {
        private final boolean visible; private final EpgFragment fragment;
        public EpgFadeListener(boolean vis, EpgFragment frag) { visible=vis; fragment=frag; }
        /**
         * Errors here, such as a null drawer layout, are logged and not rethrown out of the
         * listener.
         */
        @Override public void onAnimationStart(Animator animation) { if (visible) { try { if(fragment.integratedMenuContainer != null) fragment.integratedMenuContainer.setVisibility(View.VISIBLE); if(fragment.integratedMenuContainer != null) fragment.integratedMenuContainer.setLayerType(View.LAYER_TYPE_HARDWARE, null); fragment.getDrawerLayout().setLayerType(View.LAYER_TYPE_HARDWARE, null); } catch (Exception e) { Log.e("com.albevo.wave_iptv.EpgFragment", "Erreur lors du démarrage de l'animation", e); } } }
        @Override public void onAnimationEnd(Animator animation) { }
        @Override public void onAnimationCancel(Animator animation) { } @Override public void onAnimationRepeat(Animator animation) { }
}
