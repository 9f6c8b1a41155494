/*
 * Keeps a switch for an advanced option of VideoPlayerActivity_TV in step with a shared
 * one-element flag, a status label, the saved preference and three dependent option views. The
 * boolean array is shared by reference with the code that built the listener, so both sides read
 * the same current value. On a real change the order is: update the flag and label, persist, let
 * the activity apply the options, move focus off any option being disabled, then update those
 * views.
 */
package app.epg;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.util.AppPreferences;

import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

/**
 * Applique le changement d'état d'une option avancée de VideoPlayerActivity_TV.
 */
public final class AdvancedOptionListener implements CompoundButton.OnCheckedChangeListener {
        public final VideoPlayerActivity_TV activity;

        public final TextView stateLabel;
        /**
         * One-element array holding the current on/off value; writes here are visible to every
         * holder of the same array.
         */
        public final boolean[] state;

        /**
         * The three option views are updated together with the switch; any of them may be null and
         * is then skipped in the focus check.
         */
        public final View firstOption;
        public final View secondOption;

        /**
         * Takes focus when the option is turned off while one of the option views holds it; may be
         * null.
         */
        public final View fallbackFocus;
        public final AppPreferences preferences;
        public final View thirdOption;

        public AdvancedOptionListener(VideoPlayerActivity_TV videoPlayerActivity_TV, boolean[] state, TextView stateLabel, AppPreferences appPreferences, View firstOption, View secondOption, View thirdOption, View fallbackFocus) {
            this.activity = videoPlayerActivity_TV;
            this.state = state;
            this.stateLabel = stateLabel;
            this.preferences = appPreferences;
            this.firstOption = firstOption;
            this.secondOption = secondOption;
            this.thirdOption = thirdOption;
            this.fallbackFocus = fallbackFocus;
        }

        @Override
        public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
            int[] stateValues = VideoPlayerActivity_TV.STATE_VALUES;
            VideoPlayerActivity_TV videoPlayerActivity_TV = this.activity;
            videoPlayerActivity_TV.getClass();
            // Callbacks that repeat the stored value are ignored, so the preference is not
            // rewritten and the activity does not re-apply options.
            if (this.state[0] != z) {
                this.state[0] = z;
                if (this.stateLabel != null) {
                    this.stateLabel.setText(videoPlayerActivity_TV.getString(z ? R.string.advanced_option_state_active : R.string.advanced_option_state_inactive));
                }
                this.preferences.setAdvancedOptionEnabled(z);
                videoPlayerActivity_TV.applyAdvancedOptions();
                // Focus moves only when turning the option off while a non-null option view has
                // it; with no fallback view focus stays put.
                if (!z && ((this.firstOption != null && this.firstOption.hasFocus()) || ((this.secondOption != null && this.secondOption.hasFocus()) || (this.thirdOption != null && this.thirdOption.hasFocus())))) {
                    if (this.fallbackFocus != null) {
                        this.fallbackFocus.requestFocus();
                    }
                }
                // Runs after the focus move, with true always passed as the second argument.
                videoPlayerActivity_TV.setAdvancedOptionViews(z, true, this.firstOption, this.secondOption, this.thirdOption);
            }
        }
}
