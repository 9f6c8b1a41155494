/*
 * Fills the shared trial-feature layout with the feature 2 title, subtitle and four descriptions,
 * following the same steps as TrialFeature1Fragment but without logging.
 */
package com.albevo.wave_iptv.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.albevo.wave_iptv.R;

public class TrialFeature2Fragment extends Fragment {

    @Override
    public final View onCreateView(LayoutInflater inflater,
                           ViewGroup container,
                           Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trial_feature, container, false);

        TextView featureTitle = view.findViewById(R.id.featureTitle);
        TextView featureSubtitle = view.findViewById(R.id.featureSubtitle);
        TextView featureDesc1 = view.findViewById(R.id.featureDesc1);
        TextView featureDesc2 = view.findViewById(R.id.featureDesc2);
        TextView featureDesc3 = view.findViewById(R.id.featureDesc3);
        TextView featureDesc4 = view.findViewById(R.id.featureDesc4);

        // Texts are set only when all six views exist; otherwise the layout is returned as
        // inflated, and nothing is logged.
        if (featureTitle != null && featureSubtitle != null && featureDesc1 != null && 
            featureDesc2 != null && featureDesc3 != null && featureDesc4 != null) {
            featureTitle.setText(getString(R.string.trial_feature2_title));
            featureSubtitle.setText(getString(R.string.trial_feature2_subtitle));
            featureDesc1.setText(getString(R.string.trial_feature2_desc1));
            featureDesc2.setText(getString(R.string.trial_feature2_desc2));
            featureDesc3.setText(getString(R.string.trial_feature2_desc3));
            featureDesc4.setText(getString(R.string.trial_feature2_desc4));
            // Each description is made visible after its text is set, whatever visibility the
            // layout gives it.
            featureDesc1.setVisibility(View.VISIBLE);
            featureDesc2.setVisibility(View.VISIBLE);
            featureDesc3.setVisibility(View.VISIBLE);
            featureDesc4.setVisibility(View.VISIBLE);
        }

        // The view is returned in both branches, so a missing view never stops the page from being
        // shown.
        return view;
    }
}
