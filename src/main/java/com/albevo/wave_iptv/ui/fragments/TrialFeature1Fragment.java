/*
 * Inflates the shared trial-feature layout and fills its title, subtitle and four description
 * views with the feature 1 strings, logging whether every view was found.
 */
package com.albevo.wave_iptv.ui.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.albevo.wave_iptv.R;

public class TrialFeature1Fragment extends Fragment {

    @Override
    public final View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // Charger le layout
        View view = inflater.inflate(R.layout.fragment_trial_feature, container, false);

        // Récupérer les références aux vues
        TextView featureTitle = view.findViewById(R.id.featureTitle);
        TextView featureSubtitle = view.findViewById(R.id.featureSubtitle);
        TextView featureDesc1 = view.findViewById(R.id.featureDesc1);
        TextView featureDesc2 = view.findViewById(R.id.featureDesc2);
        TextView featureDesc3 = view.findViewById(R.id.featureDesc3);
        TextView featureDesc4 = view.findViewById(R.id.featureDesc4);

        // Vérifier que toutes les vues existent
        if (featureTitle != null && featureSubtitle != null &&
                featureDesc1 != null && featureDesc2 != null &&
                featureDesc3 != null && featureDesc4 != null) {

            // Reached only when all six views were found. The sibling fragments fill the same
            // layout with feature 2 and feature 3 strings, so only the resource ids differ.
            featureTitle.setText(getString(R.string.trial_feature1_title));
            featureSubtitle.setText(getString(R.string.trial_feature1_subtitle));
            featureDesc1.setText(getString(R.string.trial_feature1_desc1));
            featureDesc2.setText(getString(R.string.trial_feature1_desc2));
            featureDesc3.setText(getString(R.string.trial_feature1_desc3));
            featureDesc4.setText(getString(R.string.trial_feature1_desc4));

            // Afficher les descriptions
            featureDesc1.setVisibility(View.VISIBLE);
            // The descriptions are forced visible, whatever visibility the layout gives them.
            featureDesc2.setVisibility(View.VISIBLE);
            featureDesc3.setVisibility(View.VISIBLE);
            featureDesc4.setVisibility(View.VISIBLE);

            Log.d("TrialFeature1", "Toutes les vues configurées avec succès");
        } else {
            // If any view is missing, nothing is filled and the inflated view is still returned,
            // so the page shows the layout's own defaults.
            Log.e("TrialFeature1", "Erreur : une ou plusieurs vues sont null");
        }

        return view;
    }
}
