/*
 * Shows the onboarding step where the user types a server URL, a username and a password. It
 * inflates the form, sets its texts and hints, wires listeners from app.connection and app.epg,
 * focuses the URL field and plays a staggered entry animation. The inputs, both buttons and an
 * OnboardingAnalytics are held in public fields, and the fragment itself is handed to each
 * listener. onAttach runs before onCreateView, so the helper exists before any listener is
 * created.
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

import app.connection.IdConnectionClickListener;
import app.connection.PasswordKeyListener;

import app.epg.FocusHandler;

import com.albevo.wave_iptv.onboarding.OnboardingAnalytics;

import app.logging.DebugLogger;

public class IdConnectionFragment extends Fragment {

    /**
     * Rebuilt from the attaching Context on every onAttach; it is null before the first attach.
     */
    public OnboardingAnalytics connectionHelper;
    /**
     * Assigned in onCreateView and re-read in onViewCreated. They stay null until the first view
     * is created and then refer to the widgets of the latest view.
     */
    public EditText serverUrlEditText;
    public EditText usernameEditText;
    public EditText passwordEditText;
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
        View view = inflater.inflate(R.layout.fragment_id_connection, container, false);

        ImageView presentationImage = view.findViewById(R.id.xtream_presentation_image);
        TextView presentationTitle = view.findViewById(R.id.xtream_presentation_title);
        TextView presentationDescription = view.findViewById(R.id.xtream_presentation_description);

        serverUrlEditText = view.findViewById(R.id.server_url_edittext);
        usernameEditText = view.findViewById(R.id.username_edittext);
        passwordEditText = view.findViewById(R.id.password_edittext);

        backButton = view.findViewById(R.id.btn_back);
        validateButton = view.findViewById(R.id.btn_validate);

        // Set texts
        presentationImage.setImageResource(R.drawable.ic_person_outline);
        presentationTitle.setText(R.string.xtream_presentation_title);
        presentationDescription.setText(R.string.xtream_presentation_description);

        serverUrlEditText.setHint(R.string.server_url_hint);
        usernameEditText.setHint(R.string.username_hint);
        passwordEditText.setHint(R.string.password_hint);

        backButton.setText(R.string.back_button);
        validateButton.setText(R.string.validate_button);

        // Setup KeyListeners
        passwordEditText.setOnKeyListener(new PasswordKeyListener(this, 0));

        // Setup Focus Listener
        serverUrlEditText.setOnFocusChangeListener(
            new FocusHandler(this, 29)
        );

        // Setup clickListeners
        backButton.setOnClickListener(
            new IdConnectionClickListener(this, 0)
        );

        validateButton.setOnClickListener(
            new IdConnectionClickListener(this, 1)
        );

        // Request focus in the server edittext
        serverUrlEditText.requestFocus();

        // Animation des éléments
        presentationImage.setAlpha(0f);
        // Presentation items start transparent and shifted left (-50 px for the image, -30 px for
        // the texts), then slide right to 0. The last startAnimation argument steps 200, 400, 600.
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

        // The same 200 step continues: fields at 800, 1000 and 1200, buttons at 1400 and 1600.
        animateEditTextIn(serverUrlEditText, 800);
        animateEditTextIn(usernameEditText, 1000);
        animateEditTextIn(passwordEditText, 1200);

        animateButtonIn(backButton, 1400);
        animateButtonIn(validateButton, 1600);

        return view;
    }

    @Override
    public final void onViewCreated(final View view,
                              final Bundle savedInstanceState) {
        // Runs after onCreateView has returned, with the entry animators already started, and
        // writes the same start offsets again. Alpha is not touched here. Presentation views are
        // looked up again while form widgets come from the fields, and every view is null-checked,
        // so a missing id is skipped rather than throwing.
        super.onViewCreated(view, savedInstanceState);
        
        // Décaler les éléments pour l'animation d'entrée
        View presentationImage = view.findViewById(R.id.xtream_presentation_image);
        View presentationTitle = view.findViewById(R.id.xtream_presentation_title);
        View presentationDescription = view.findViewById(R.id.xtream_presentation_description);
        
        if (presentationImage != null) {
            presentationImage.setTranslationX(-50f);
        }
        if (presentationTitle != null) {
            presentationTitle.setTranslationX(-30f);
        }
        if (presentationDescription != null) {
            presentationDescription.setTranslationX(-30f);
        }
        if (serverUrlEditText != null) {
            serverUrlEditText.setTranslationX(50f);
        }
        if (usernameEditText != null) {
            usernameEditText.setTranslationX(50f);
        }
        if (passwordEditText != null) {
            passwordEditText.setTranslationX(50f);
        }
        if (backButton != null) {
            backButton.setTranslationY(30f);
        }
        if (validateButton != null) {
            validateButton.setTranslationY(30f);
        }
    }

    /**
     * Makes a field transparent and 50 px to the right, then fades it in and slides it left to 0.
     * The caller's delay is passed to startAnimation beside a fixed 400.
     */
    public static void animateEditTextIn(EditText editText, long delay) {
        editText.setAlpha(0f);
        editText.setTranslationX(50f);
        DebugLogger.startAnimation(editText.animate()
                .alpha(1f)
                .translationX(0f), 400, delay);
    }

    /**
     * Same pattern as for fields, but buttons start 30 px low and rise to 0. The method is static
     * and depends only on its arguments.
     */
    public static void animateButtonIn(Button button, long delay) {
        button.setAlpha(0f);
        button.setTranslationY(30f);
        DebugLogger.startAnimation(button.animate()
                .alpha(1f)
                .translationY(0f), 400, delay);
    }
}
