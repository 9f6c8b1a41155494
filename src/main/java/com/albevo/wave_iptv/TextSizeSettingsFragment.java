package com.albevo.wave_iptv;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import app.epg.DispatchTask2;

import app.util.AppUtils;
import app.util.TextScaleConfig;

/**
 * Écran de réglage global de la taille du texte de l'interface.
 * <p>
 * 4 crans : Petit / Normal / Agrandi / Très agrandi. Le choix est persisté
 * (SharedPreferences "IPTVPrefs", clé "ui_text_size") puis l'arbre de vues de ce
 * fragment est immédiatement remis à l'échelle via {@link AppUtils#applyTextScaling}.
 */
public class TextSizeSettingsFragment extends Fragment {

    public LinearLayout smallLayout;
    public LinearLayout normalLayout;
    public LinearLayout largeLayout;
    public LinearLayout xLargeLayout;

    public ImageView smallCheck, normalCheck, largeCheck, xLargeCheck;

    // Évite de reposter la tâche d'entrée plus d'une fois.
    public boolean entryAnimated = false;

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        smallLayout = view.findViewById(R.id.layoutTextSizeSmall);
        normalLayout = view.findViewById(R.id.layoutTextSizeNormal);
        largeLayout = view.findViewById(R.id.layoutTextSizeLarge);
        xLargeLayout = view.findViewById(R.id.layoutTextSizeXLarge);

        smallCheck = view.findViewById(R.id.ivTextSizeSmallCheck);
        normalCheck = view.findViewById(R.id.ivTextSizeNormalCheck);
        largeCheck = view.findViewById(R.id.ivTextSizeLargeCheck);
        xLargeCheck = view.findViewById(R.id.ivTextSizeXLargeCheck);

        // Each row is wired only if present in the layout, so a layout missing a row does not
        // crash.
        if (smallLayout != null) smallLayout.setOnClickListener(v -> saveTextSize(TextScaleConfig.SMALL));
        if (normalLayout != null) normalLayout.setOnClickListener(v -> saveTextSize(TextScaleConfig.NORMAL));
        if (largeLayout != null) largeLayout.setOnClickListener(v -> saveTextSize(TextScaleConfig.LARGE));
        if (xLargeLayout != null) xLargeLayout.setOnClickListener(v -> saveTextSize(TextScaleConfig.XLARGE));

        updateChecks();

        // Posted on the root view so it runs after the first layout pass of this view.
        if (!entryAnimated) {
            entryAnimated = true;
            View rootView = getView();
            if (rootView != null) {
                rootView.post(new DispatchTask2(this, rootView, 17));
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_text_size_settings, container, false);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // onResume refreshes the checks and scaling in case the preference changed while the
        // fragment was paused.
        updateChecks();
        // Réapplique l'échelle courante (d'après la préférence persistée) à l'arbre de vues actuel.
        View rootView = getView();
        if (rootView != null) {
            AppUtils.applyTextScaling(rootView, AppUtils.getUiTextSize(requireContext()));
        }
    }

    public final void updateChecks() {
        // requireContext throws once detached, so the method does nothing then.
        if (!isAdded()) return;
        TextScaleConfig current = AppUtils.getUiTextSize(requireContext());
        setViewVisible(smallCheck, current == TextScaleConfig.SMALL);
        setViewVisible(normalCheck, current == TextScaleConfig.NORMAL);
        setViewVisible(largeCheck, current == TextScaleConfig.LARGE);
        setViewVisible(xLargeCheck, current == TextScaleConfig.XLARGE);
    }

    /**
     * Null views are ignored; unselected checks use GONE rather than INVISIBLE.
     */
    public static void setViewVisible(ImageView view, boolean visible) {
        if (view != null) view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Persiste le nouveau cran puis applique immédiatement l'échelle à cette vue.
     */
    public final void saveTextSize(TextScaleConfig config) {
        // Guard needed because requireContext throws when the fragment is not attached.
        if (!isAdded()) return;
        // apply() writes asynchronously, but the in-memory value is already updated, so
        // updateChecks reads the new size.
        requireContext()
                .getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                .edit()
                .putString("ui_text_size", config.prefValue)
                .apply();
        updateChecks();

        // Applique l'échelle à la vue de ce fragment immédiatement.
        View rootView = getView();
        if (rootView != null) {
            AppUtils.applyTextScaling(rootView, config);
        }
    }
}
