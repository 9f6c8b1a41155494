/*
 * A fragment whose onCreateView ignores the inflater, container and saved state and returns a new
 * empty View built on the fragment's context.
 */
package com.albevo.wave_iptv;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class QRCodeFragment extends Fragment {

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Retourner une vue vide
        return new View(getContext());
    }
}
