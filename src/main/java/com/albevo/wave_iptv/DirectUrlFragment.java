/*
 * Holds the direct-URL entry field. onCreateView binds the EditText and attaches one shared focus
 * listener to it and to the host activity's load button. onResume calls requestUrlFocus only while
 * the fragment is visible and its user-visible hint is set. requestUrlFocus posts a runnable
 * through the field when the field exists and the fragment is resumed, and otherwise only logs a
 * warning.
 */
package com.albevo.wave_iptv;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.activity.m_2;
import androidx.fragment.app.Fragment;

import app.epg.FocusHandler;

public class DirectUrlFragment extends Fragment {

    public EditText urlInput;
    /**
     * A single instance is created with the fragment and shared by the URL field and the load
     * button, so both report to the same handler across view recreations.
     */
    public final FocusHandler focusListener = new FocusHandler(this, 5);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        android.util.Log.d("DirectUrlFragment", "onCreateView");
        View view = inflater.inflate(R.layout.fragment_direct_url, container, false);

        urlInput = view.findViewById(R.id.editTextDirectUrl);
        if (urlInput != null) {
            urlInput.setOnFocusChangeListener(focusListener);
        }

        if (getActivity() != null) {
            // The load button is looked up in the activity's hierarchy rather than this fragment's
            // view. A missing button is skipped.
            android.widget.Button loadButton = getActivity().findViewById(R.id.btnLoad);
            if (loadButton != null) {
                loadButton.setOnFocusChangeListener(focusListener);
            }
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        android.util.Log.d("DirectUrlFragment", "onViewCreated");
    }

    @Override
    public void onResume() {
        super.onResume();
        android.util.Log.d("DirectUrlFragment", "onResume - isVisible: " + isVisible() + ", getUserVisibleHint: " + getUserVisibleHint());
        
        // Both conditions must hold: a fragment that is resumed but hidden, or whose hint is
        // false, makes no focus request.
        if (isVisible() && getUserVisibleHint()) {
            requestUrlFocus();
        }
    }

    public void requestUrlFocus() {
        // The runnable is posted through the field, so it runs on the field's UI queue after the
        // current pass, not inline.
        if (urlInput != null && isResumed()) {
            urlInput.post(new m_2(this, 27));
        } else {
            android.util.Log.w("DirectUrlFragment", "Could not request focus - EditText null or fragment not resumed. EditText: " + (urlInput != null) + ", Resumed: " + isResumed());
        }
    }


    // --- app-start: added for LoadingTaskRunnable ---

    /** Empties the URL field and clears its error. */
    public void reset() {
        if (urlInput != null) {
            urlInput.setText("");
            urlInput.setError(null);
        }
    }
}
