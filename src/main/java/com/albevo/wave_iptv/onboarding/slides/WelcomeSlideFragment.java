/*
 * Builds the onboarding welcome slide. onCreateView inflates the layout, fills its logo, visual
 * and text views with fixed resources, keeps them out of focus navigation and starts a staggered
 * entrance animation. Images use their own animators, while each text view starts hidden and
 * shifted down and is handed to DebugLogger.startAnimation. onViewCreated runs after onCreateView
 * returns the view; it sets the same downward offsets again and posts a DispatchRunnable on the
 * root view 1.5 seconds later.
 */
package com.albevo.wave_iptv.onboarding.slides;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.albevo.wave_iptv.R;

import app.dispatch2.DispatchRunnable;

import app.logging.DebugLogger;

/**
 * Welcome slide fragment for onboarding
 */
public class WelcomeSlideFragment extends Fragment {

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_welcome_slide, container, false);

        ImageView logoImageView = rootView.findViewById(R.id.welcome_logo);
        ImageView visualImageView = rootView.findViewById(R.id.welcome_visual);
        TextView titleTextView = rootView.findViewById(R.id.welcome_title);
        TextView descriptionTextView = rootView.findViewById(R.id.welcome_description);
        TextView advantagesTextView = rootView.findViewById(R.id.welcome_advantages);
        TextView disclaimerTextView = rootView.findViewById(R.id.welcome_disclaimer);

        // The logo, visual, advantages and disclaimer views may be absent from the layout and are
        // null-checked, but the title and description are used without checks, so the layout must
        // contain them.
        if (logoImageView != null) {
            logoImageView.setImageResource(R.drawable.logo_1024_wo_background);
            // Turning off both focus modes stops D-pad and keyboard focus from landing on static
            // content; every view filled below gets the same treatment.
            logoImageView.setFocusable(false);
            logoImageView.setFocusableInTouchMode(false);
        }
        if (visualImageView != null) {
            visualImageView.setImageResource(R.drawable.presa);
            visualImageView.setFocusable(false);
            visualImageView.setFocusableInTouchMode(false);
        }

        titleTextView.setText(R.string.onboarding_welcome_title);
        titleTextView.setFocusable(false);
        titleTextView.setFocusableInTouchMode(false);

        descriptionTextView.setText(R.string.onboarding_welcome_description);
        descriptionTextView.setFocusable(false);
        descriptionTextView.setFocusableInTouchMode(false);

        if (advantagesTextView != null) {
            advantagesTextView.setText(R.string.onboarding_welcome_advantages);
            advantagesTextView.setFocusable(false);
            advantagesTextView.setFocusableInTouchMode(false);
        }
        if (disclaimerTextView != null) {
            disclaimerTextView.setText(R.string.onboarding_welcome_disclaimer);
            disclaimerTextView.setFocusable(false);
            disclaimerTextView.setFocusableInTouchMode(false);
        }

        // The logo fades from 0 to 1 over 800 ms after a 200 ms delay, so it is fully visible at
        // 1000 ms.
        if (logoImageView != null) {
            logoImageView.setAlpha(0f);
            logoImageView.animate()
                    .alpha(1f)
                    .setDuration(800)
                    .setStartDelay(200)
                    .start();
        }

        if (visualImageView != null) {
            visualImageView.setAlpha(0f);
            // Starting at 1.1 scale and shrinking to 1 makes the image settle in while it fades; a
            // 400 ms delay plus 1000 ms duration ends it at 1400 ms.
            visualImageView.setScaleX(1.1f);
            visualImageView.setScaleY(1.1f);
            visualImageView.animate()
                    .alpha(1f)
                    .scaleX(1f)
                    .scaleY(1f)
                    .setDuration(1000)
                    .setStartDelay(400)
                    .start();
        }

        // Each text view starts invisible and 30 px lower (20 px for the disclaimer), and the
        // animator brings it back to alpha 1 and offset 0. The numbers passed with the animator
        // are 600 and a second value that rises by 200 for each view: 800, 1000, 1200, 1400.
        titleTextView.setAlpha(0f);
        titleTextView.setTranslationY(30f);
        DebugLogger.startAnimation(
                titleTextView.animate()
                        .alpha(1f)
                        .translationY(0f),
                600,
                800
        );

        descriptionTextView.setAlpha(0f);
        descriptionTextView.setTranslationY(30f);
        DebugLogger.startAnimation(
                descriptionTextView.animate()
                        .alpha(1f)
                        .translationY(0f),
                600,
                1000
        );

        if (advantagesTextView != null) {
            advantagesTextView.setAlpha(0f);
            advantagesTextView.setTranslationY(30f);
            DebugLogger.startAnimation(
                    advantagesTextView.animate()
                            .alpha(1f)
                            .translationY(0f),
                    600,
                    1200
            );
        }

        if (disclaimerTextView != null) {
            disclaimerTextView.setAlpha(0f);
            disclaimerTextView.setTranslationY(20f);
            DebugLogger.startAnimation(
                    disclaimerTextView.animate()
                            .alpha(1f)
                            .translationY(0f),
                    600,
                    1400
            );
        }

        return rootView;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView titleTextView = view.findViewById(R.id.welcome_title);
        TextView descriptionTextView = view.findViewById(R.id.welcome_description);
        TextView advantagesTextView = view.findViewById(R.id.welcome_advantages);
        TextView disclaimerTextView = view.findViewById(R.id.welcome_disclaimer);

        // Re-applies the starting offsets used in onCreateView, with a null check on every view.
        if (titleTextView != null) {
            titleTextView.setTranslationY(30f);
        }
        if (descriptionTextView != null) {
            descriptionTextView.setTranslationY(30f);
        }
        if (advantagesTextView != null) {
            advantagesTextView.setTranslationY(30f);
        }
        if (disclaimerTextView != null) {
            disclaimerTextView.setTranslationY(20f);
        }

        // Posting on the root view runs the runnable on the main thread after 1500 ms.
        view.postDelayed(new DispatchRunnable(this, 19), 1500); // 1.5 seconds
    }
}
