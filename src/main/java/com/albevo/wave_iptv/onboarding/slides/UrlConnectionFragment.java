/*
 * Shows the onboarding step where the user enters a single URL. It inflates the form, sets its
 * texts and hint, wires the back and validate listeners, focuses the field and plays a staggered
 * entry animation. The field, both buttons and an OnboardingAnalytics are held in public fields,
 * and the fragment is handed to each listener. onAttach precedes onCreateView, so the helper
 * exists before the listeners are made.
 */
package com.albevo.wave_iptv.onboarding.slides;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.albevo.wave_iptv.R;

import app.connection.UrlConnectionClickListener;

import com.albevo.wave_iptv.onboarding.OnboardingAnalytics;

import app.logging.DebugLogger;

public class UrlConnectionFragment extends Fragment {

    /**
     * Built from the attaching Context on every onAttach; it is null until then.
     */
    public OnboardingAnalytics connectionHelper;
    /**
     * Assigned in onCreateView and re-read in onViewCreated. They refer to the widgets of the
     * latest created view and are null before it.
     */
    public EditText urlEditText;
    public Button backButton;
    public Button validateButton;

    @Override
    public final void onAttach(final Context context) {
        super.onAttach(context);
        connectionHelper = new OnboardingAnalytics(context);
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_url_connection, container, false);

        ImageView presentationImage = view.findViewById(R.id.url_presentation_image);
        TextView presentationTitle = view.findViewById(R.id.url_presentation_title);
        TextView presentationDescription = view.findViewById(R.id.url_presentation_description);
        TextView presentationExample = view.findViewById(R.id.url_presentation_example);

        urlEditText = view.findViewById(R.id.url_edittext);

        backButton = view.findViewById(R.id.btn_back);
        validateButton = view.findViewById(R.id.btn_validate);

        // Set texts
        presentationImage.setImageResource(R.drawable.ic_link_outline);
        presentationTitle.setText(R.string.url_presentation_title);
        presentationDescription.setText(R.string.url_presentation_description);
        presentationExample.setText(R.string.url_presentation_example);

        urlEditText.setHint(R.string.url_hint);

        backButton.setText(R.string.back_button);
        validateButton.setText(R.string.validate_button);

        // Setup clickListeners
        backButton.setOnClickListener(
            new UrlConnectionClickListener(this, 0)
        );

        // One listener class serves both buttons, selected by the int: 0 for back, 1 for validate.
        validateButton.setOnClickListener(
                new UrlConnectionClickListener(this, 1)
        );

        // Request focus in the url edittext
        urlEditText.requestFocus();

        // Animation des éléments
        presentationImage.setAlpha(0f);
        // The four presentation items start transparent, 50 or 30 px to the left, and the last
        // startAnimation argument steps 200, 400, 600, 800. The field follows at 1000 from 50 px
        // to the right, and the buttons at 1200 and 1400.
        presentationImage.setTranslationX(-50f);
        DebugLogger.startAnimation(presentationImage.animate()
                .alpha(1f)
                .translationX(0f), 500, 200);

        presentationTitle.setAlpha(0f);
        presentationTitle.setTranslationX(-30f);
        DebugLogger.startAnimation(presentationTitle.animate()
                .alpha(1f)
                .translationX(0f), 400, 400);

        presentationDescription.setAlpha(0f);
        presentationDescription.setTranslationX(-30f);
        DebugLogger.startAnimation(presentationDescription.animate()
                .alpha(1f)
                .translationX(0f), 400, 600);

        presentationExample.setAlpha(0f);
        presentationExample.setTranslationX(-30f);
        DebugLogger.startAnimation(presentationExample.animate()
                .alpha(1f)
                .translationX(0f), 400, 800);

        // The single input starts transparent and 50 px to the right, then slides left to 0 with a
        // fixed 400 beside its 1000.
        urlEditText.setAlpha(0f);
        urlEditText.setTranslationX(50f);
        DebugLogger.startAnimation(urlEditText.animate()
                .alpha(1f)
                .translationX(0f), 400, 1000);

        animateButtonIn(backButton, 1200);
        animateButtonIn(validateButton, 1400);

        return view;
    }

    @Override
    public final void onViewCreated(final View view,
                              final Bundle savedInstanceState) {
        // Runs after onCreateView has returned, with the entry animators already started, and
        // writes the same start offsets again. Alpha is left unchanged. Presentation views are
        // looked up again while the form widgets come from the fields, and each is null-checked,
        // so a missing id is skipped instead of throwing.
        super.onViewCreated(view, savedInstanceState);
        
        // Décaler les éléments pour l'animation d'entrée
        View presentationImage = view.findViewById(R.id.url_presentation_image);
        View presentationTitle = view.findViewById(R.id.url_presentation_title);
        View presentationDescription = view.findViewById(R.id.url_presentation_description);
        View presentationExample = view.findViewById(R.id.url_presentation_example);
        
        if (presentationImage != null) {
            presentationImage.setTranslationX(-50f);
        }
        if (presentationTitle != null) {
            presentationTitle.setTranslationX(-30f);
        }
        if (presentationDescription != null) {
            presentationDescription.setTranslationX(-30f);
        }
        if (presentationExample != null) {
            presentationExample.setTranslationX(-30f);
        }
        if (urlEditText != null) {
            urlEditText.setTranslationX(50f);
        }
        if (backButton != null) {
            backButton.setTranslationY(30f);
        }
        if (validateButton != null) {
            validateButton.setTranslationY(30f);
        }
    }

    /**
     * Makes a button transparent and 30 px low, then fades it in and raises it to 0. A fixed 400
     * and the caller's delay are passed to startAnimation, and a null button throws on the first
     * call.
     */
    public static void animateButtonIn(Button button, long delay) {
        button.setAlpha(0f);
        button.setTranslationY(30f);
        DebugLogger.startAnimation(button.animate()
                .alpha(1f)
                .translationY(0f), 400, delay);
    }
}
