/*
 * Holds the server URL, username and password fields of a login form and wires up their focus
 * handling. The username and password fields and the activity's load button share one focus
 * listener instance, while the URL field has its own; the password field also gets a key listener.
 * Each time the fragment resumes while visible, a focus request for the URL field is posted to run
 * later.
 */
package com.albevo.wave_iptv;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import app.epg.UrlFocusListener;
import app.epg.IdFocusRunnable;
import app.epg.KeyHandler;

import com.google.android.material.textfield.TextInputLayout;

public class IdFragment extends Fragment {

    public EditText urlEditText, usernameEditText, passwordEditText;

    public final UrlFocusListener fieldFocusListener = new UrlFocusListener(this, 0);

    public final UrlFocusListener urlFocusListener = new UrlFocusListener(this, 1);

    public final void requestUrlFocus() {
        // Needs both a view and the resumed state; otherwise nothing is posted and the log records
        // which condition failed.
        if (urlEditText != null && isResumed()) {
            // Posting defers the request until the current callback has finished.
            urlEditText.post(new IdFocusRunnable(this, 0));
        } else {
            Log.w("IdFragment", "Could not request focus - URL EditText null or fragment not resumed. " +
                    "EditText: " + (urlEditText != null) + ", Resumed: " + isResumed());
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("IdFragment", "onCreateView");
        View view = inflater.inflate(R.layout.fragment_id_codes, container, false);

        // Init views
        urlEditText = view.findViewById(R.id.editTextUrl);
        usernameEditText = view.findViewById(R.id.editTextUsername);
        passwordEditText = view.findViewById(R.id.editTextPassword);

        TextInputLayout tilPassword = view.findViewById(R.id.tilPassword);

        // Attach focus listeners
        if (getActivity() != null) {
            // The load button belongs to the activity layout, not this fragment's view, so it is
            // looked up through getActivity.
            Button btnLoad = getActivity().findViewById(R.id.btnLoad);
            if (btnLoad != null) {
                btnLoad.setOnFocusChangeListener(fieldFocusListener);
            }
        }

        if (urlEditText != null) {
            urlEditText.setOnFocusChangeListener(urlFocusListener);
        }
        if (usernameEditText != null) {
            usernameEditText.setOnFocusChangeListener(fieldFocusListener);
        }
        if (passwordEditText != null) {
            passwordEditText.setOnFocusChangeListener(fieldFocusListener);
            passwordEditText.setOnKeyListener(new KeyHandler(this, 14));
        }

        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();
        Log.d("IdFragment", "onResume - isVisible: " + isVisible() + ", getUserVisibleHint: " + getUserVisibleHint());
        // Only auto-focus when the fragment is visible to the user
        if (isVisible() && getUserVisibleHint()) {
            requestUrlFocus();
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only logs; all view setup happens in onCreateView.
        Log.d("IdFragment", "onViewCreated");
    }
}
