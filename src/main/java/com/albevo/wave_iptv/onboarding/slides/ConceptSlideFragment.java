/*
 * Shows the concept slide of onboarding by filling four TextViews from string resources, then
 * fading and sliding three of them in one after another. The features text is set but gets no
 * start state or animator, so it is visible at once.
 */
package com.albevo.wave_iptv.onboarding.slides;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.albevo.wave_iptv.R;

import app.logging.DebugLogger;

public class ConceptSlideFragment extends Fragment {

    @Override
    public final View onCreateView(
        final LayoutInflater inflater,
        final ViewGroup container,
        final Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.fragment_concept_slide, container, false);

        TextView titleText = view.findViewById(R.id.concept_title);
        TextView descriptionText = view.findViewById(R.id.concept_description);
        TextView disclaimerText = view.findViewById(R.id.concept_disclaimer);
        TextView featuresText = view.findViewById(R.id.concept_features);

        titleText.setText(R.string.onboarding_concept_title);
        descriptionText.setText(R.string.onboarding_concept_description);
        disclaimerText.setText(R.string.onboarding_concept_disclaimer);
        featuresText.setText(R.string.onboarding_concept_features);

        // Animation des éléments
        titleText.setAlpha(0f);
        // Start states: fully transparent and pushed down 30 px (20 px for the disclaimer). Each
        // animator below brings its view back up to translation 0 at full opacity.
        titleText.setTranslationY(30f);
        descriptionText.setAlpha(0f);
        descriptionText.setTranslationY(30f);
        disclaimerText.setAlpha(0f);
        disclaimerText.setTranslationY(20f);

        DebugLogger.startAnimation(titleText.animate()
                .alpha(1f)
                .translationY(0f), 400, 500);

        // This inline chain fades and raises the description over 400 ms after a 700 ms delay. The
        // title and disclaimer pass the pairs 400/500 and 400/900 to DebugLogger.startAnimation.
        descriptionText.animate()
                .alpha(1f)
                .translationY(0f)
                .setDuration(400)
                .setStartDelay(700)
                .start();

        DebugLogger.startAnimation(disclaimerText.animate()
                .alpha(1f)
                .translationY(0f), 400, 900);

        return view;
    }
}
