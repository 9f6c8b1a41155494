/*
 * Builds the terms page by inflating its layout and filling one TextView with a single text made
 * from string resources. Nothing here is interactive, and no state is kept beyond the created
 * view.
 */
package com.albevo.wave_iptv.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.albevo.wave_iptv.R;

public class TermsFragment extends Fragment {

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_terms, container, false);

        TextView tvContent = view.findViewById(R.id.tvTermsContent);
        // Seven resources are joined in a fixed order: the title, the last-update line, then
        // sections 1 to 5. Each is separated by "\n\n", so reordering these calls reorders the
        // displayed page.
        String content = getString(R.string.terms_title) + "\n\n" +
                getString(R.string.terms_last_update) + "\n\n" +
                getString(R.string.terms_section_1) + "\n\n" +
                getString(R.string.terms_section_2) + "\n\n" +
                getString(R.string.terms_section_3) + "\n\n" +
                getString(R.string.terms_section_4) + "\n\n" +
                getString(R.string.terms_section_5);
        tvContent.setText(content);

        return view;
    }
}
