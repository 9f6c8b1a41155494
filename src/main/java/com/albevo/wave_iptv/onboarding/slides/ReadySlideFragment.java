/*
 * Shows the final onboarding slide: it sets an icon, title and description, gives the button a
 * click listener and focus, and plays an entry animation. The icon and button animators hand off
 * to end actions from app.dispatch2 and app.connection. Both teardown methods cancel the button's
 * animator; ViewPropertyAnimator runs a withEndAction only on a normal end, so a cancelled pulse
 * never starts.
 */
package com.albevo.wave_iptv.onboarding.slides;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.albevo.wave_iptv.R;

import app.connection.ButtonPulseRunnable;

import app.dispatch2.DispatchRunnable;

import app.epg.NoOpClickListener;

import app.logging.DebugLogger;

public class ReadySlideFragment extends Fragment {

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ready_slide, container, false);

        ImageView readyIcon = view.findViewById(R.id.ready_icon);
        TextView readyTitle = view.findViewById(R.id.ready_title);
        TextView readyDescription = view.findViewById(R.id.ready_description);
        Button validationButton = view.findViewById(R.id.ready_validation_button);

        // Set texts
        readyIcon.setImageResource(R.drawable.ic_check_circle_outline);
        readyTitle.setText(R.string.onboarding_ready_title);
        readyDescription.setText(R.string.onboarding_ready_description);

        // Set click listener
        validationButton.setOnClickListener(new NoOpClickListener());

        // Request focus on the validation button
        validationButton.requestFocus();

        // Animation d'apparition
        readyIcon.setAlpha(0f);
        // The icon starts at half size, the title 40 px down, the description 30 px down and the
        // button 30 px down at 80 % scale, all transparent. The icon then overshoots to 1.1 scale
        // in 300 ms after 200 ms, and what follows is left to its DispatchRunnable end action,
        // which receives the icon.
        readyIcon.setScaleX(0.5f);
        readyIcon.setScaleY(0.5f);
        readyTitle.setAlpha(0f);
        readyTitle.setTranslationY(40f);
        readyDescription.setAlpha(0f);
        readyDescription.setTranslationY(30f);
        validationButton.setAlpha(0f);
        validationButton.setTranslationY(30f);
        validationButton.setScaleX(0.8f);
        validationButton.setScaleY(0.8f);

        // Animation avec un léger effet de rebond
        readyIcon.animate()
                .alpha(1f)
                .scaleX(1.1f)
                .scaleY(1.1f)
                .setDuration(300)
                .setStartDelay(200)
                .withEndAction(new DispatchRunnable(readyIcon, 18))
                .start();

        DebugLogger.startAnimation(readyTitle.animate()
                .alpha(1f)
                .translationY(0f), 400, 600);

        // This inline chain runs 400 ms after 800 ms. The button follows at 1200 ms with a 500 ms
        // fade, rise and scale back to 1.
        readyDescription.animate()
                .alpha(1f)
                .translationY(0f)
                .setDuration(400)
                .setStartDelay(800)
                .start();

        validationButton.animate()
                .alpha(1f)
                .translationY(0f)
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(500)
                .setStartDelay(1200)
                .withEndAction(new ButtonPulseRunnable(this, validationButton, 0))
                .start();

        return view;
    }

    @Override
    public final void onDestroyView() {
        // The view is still attached here, so the button animator can be cancelled before the
        // pulse end action runs.
        View view = getView();
        if (view != null) {
            // The button is looked up by id because onCreateView keeps no field for it. A null
            // result means nothing is cancelled.
            Button validationButton = view.findViewById(R.id.ready_validation_button);
            if (validationButton != null) {
                // clearAnimation stops any View Animation on the button, and animate().cancel()
                // stops the property animator that carries the pulse end action.
                validationButton.clearAnimation();
                validationButton.animate().cancel();
            }
        }
        super.onDestroyView();
    }

    @Override
    public final void onDestroy() {
        // Runs after super.onDestroy. It repeats the same cancellation when getView() still
        // returns a view and otherwise does nothing more.
        super.onDestroy();
        // Arrêter les animations si le fragment est détruit
        if (getView() != null) {
            Button validationButton = getView().findViewById(R.id.ready_validation_button);
            if (validationButton != null) {
                validationButton.clearAnimation();
                validationButton.animate().cancel();
            }
        }
    }
}
