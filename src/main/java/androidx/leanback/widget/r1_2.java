/*
 * Routes SpeechRecognizer callbacks by kind; for kind 1 it ends GlobalSearchActivity's listening
 * state on any outcome and turns the top match into a submitted search, while every other callback
 * and kind does nothing.
 */
package androidx.leanback.widget;

import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.util.Log;

import com.albevo.wave_iptv.GlobalSearchActivity;

import java.util.ArrayList;

/**
 * Merged speech listener; kind picks the screen.
 * Kind 1: voice search of GlobalSearchActivity: the first recognised phrase is submitted as the
 * query; the end of a session (result or error) clears the listening flag.
 */
public final class r1_2 implements RecognitionListener {
    public final Object target;
    public final int kind;

    public r1_2(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
    }

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onRmsChanged(float rmsdB) {
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
    }

    @Override
    public void onError(int error) {
        if (kind == 1) {
            ((GlobalSearchActivity) target).voiceListening = false;
            Log.d("GlobalSearchActivity", "Speech recognition error " + error);
        }
    }

    @Override
    public void onResults(Bundle results) {
        if (kind != 1) return;
        GlobalSearchActivity activity = (GlobalSearchActivity) target;
        // The flag is cleared before the null check, so even a bundle without matches ends
        // listening.
        activity.voiceListening = false;
        if (results == null) return;
        ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        // A missing or empty match list, or no search view yet, submits nothing; index 0 is the
        // recognizer's first candidate.
        if (matches != null && !matches.isEmpty() && activity.searchView != null) {
            // Passing true submits as well as fills the text, so the search runs at once.
            activity.searchView.setQuery(matches.get(0), true);
        }
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }
}
