/*
 * When an animation ends, sets a MaterialButton's icon and text to one of two states chosen by the
 * variant given at construction. Variant 0 shows ic_star_filled with btn_retirer_des_favoris, and
 * any other value shows ic_star_empty with btn_ajouter_aux_favoris.
 */
package app.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;

import com.google.android.material.button.MaterialButton;
import com.albevo.wave_iptv.R;

public final class FavoriteButtonAnimatorListener extends AnimatorListenerAdapter {
    public final int variant;
    public final MaterialButton button;
    public final Context context;

    public FavoriteButtonAnimatorListener(MaterialButton materialButton, Context context, int variant) {
        super();
        this.variant = variant;
        this.context = context;
        this.button = materialButton;
    }


    /**
     * Only the end of the animation is handled, so the button shows its new state after the
     * animation rather than while it runs.
     */
    @Override
    public void onAnimationEnd(Animator animator) {
        switch (this.variant) {
            case 0:
                this.button.setIconResource(R.drawable.ic_star_filled);
                this.button.setText(this.context.getString(R.string.btn_retirer_des_favoris));
                return;
            default:
                this.button.setIconResource(R.drawable.ic_star_empty);
                this.button.setText(this.context.getString(R.string.btn_ajouter_aux_favoris));
                return;
        }
    }
}
