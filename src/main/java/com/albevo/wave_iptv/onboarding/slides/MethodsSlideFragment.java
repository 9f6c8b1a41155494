/*
 * Shows the onboarding slide that presents three connection methods as cards: QR code, credentials
 * and URL. It fills each card's icon and texts, highlights the QR card as recommended, then
 * animates the title and the cards in. Everything is set once in onCreateView, and no listeners or
 * fields are kept.
 */
package com.albevo.wave_iptv.onboarding.slides;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.albevo.wave_iptv.R;

import app.theme.ThemeColors;

import app.logging.DebugLogger;

public class MethodsSlideFragment extends Fragment {

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_methods_slide, container, false);

        TextView methodsTitle = view.findViewById(R.id.methods_title);
        CardView qrCard = view.findViewById(R.id.method_qr_card);
        CardView idCard = view.findViewById(R.id.method_id_card);
        CardView urlCard = view.findViewById(R.id.method_url_card);

        ImageView qrIcon = view.findViewById(R.id.qr_icon);
        TextView qrTitle = view.findViewById(R.id.qr_title);
        TextView qrDescription = view.findViewById(R.id.qr_description);
        TextView qrRecommended = view.findViewById(R.id.qr_recommended);

        ImageView idIcon = view.findViewById(R.id.id_icon);
        TextView idTitle = view.findViewById(R.id.id_title);
        TextView idDescription = view.findViewById(R.id.id_description);

        ImageView urlIcon = view.findViewById(R.id.url_icon);
        TextView urlTitle = view.findViewById(R.id.url_title);
        TextView urlDescription = view.findViewById(R.id.url_description);

        // Set texts
        methodsTitle.setText(R.string.onboarding_methods_title);

        qrIcon.setImageResource(R.drawable.ic_qr_code);
        qrTitle.setText(R.string.onboarding_qr_title);
        qrDescription.setText(R.string.onboarding_qr_description);
        qrRecommended.setText(R.string.onboarding_qr_recommended);

        idIcon.setImageResource(R.drawable.ic_person_outline);
        idTitle.setText(R.string.onboarding_id_title);
        idDescription.setText(R.string.onboarding_id_description);

        urlIcon.setImageResource(R.drawable.ic_link_outline);
        urlTitle.setText(R.string.onboarding_url_title);
        urlDescription.setText(R.string.onboarding_url_description);

        // Mettre en avant la carte QR
        qrCard.setCardElevation(12f);
        int redColor = ThemeColors.resolveColor(R.color.card_background_highlight, requireContext());
        qrCard.setCardBackgroundColor(redColor);
        qrRecommended.setVisibility(View.VISIBLE);
        qrRecommended.setBackgroundResource(R.drawable.badge_recommended_background);

        // Animation des cartes
        methodsTitle.setAlpha(0f);
        methodsTitle.setTranslationY(30f);
        qrCard.setAlpha(0f);
        qrCard.setTranslationY(50f);
        qrCard.setScaleX(0.9f);
        qrCard.setScaleY(0.9f);
        idCard.setAlpha(0f);
        idCard.setTranslationX(-50f);
        urlCard.setAlpha(0f);
        urlCard.setTranslationX(50f);

        DebugLogger.startAnimation(methodsTitle.animate()
                .alpha(1f)
                .translationY(0f), 400, 200);

        // The QR card passes 500/500 to startAnimation where the title passes 400/200. Its chain
        // returns translation and both scales to identity together, so the grow and the slide end
        // at once.
        DebugLogger.startAnimation(qrCard.animate()
                .alpha(1f)
                .translationY(0f)
                .scaleX(1f)
                .scaleY(1f), 500, 500);

        // This inline chain runs 400 ms after an 800 ms delay. The QR and URL cards pass 500 and
        // 1000 as the last startAnimation argument.
        idCard.animate()
                .alpha(1f)
                .translationX(0f)
                .setDuration(400)
                .setStartDelay(800)
                .start();

        DebugLogger.startAnimation(urlCard.animate()
                .alpha(1f)
                .translationX(0f), 400, 1000);

        return view;
    }
}
