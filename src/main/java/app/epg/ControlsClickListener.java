/*
 * Reacts to a click on one of three delay-option views in the TV player. The clicked view sets a
 * millisecond step in a shared array, and the activity redraws the time text and three icons for
 * that step. A pending one-shot request then hides the option panel, and focus returns to the info
 * view.
 */
package app.epg;

import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;

public final class ControlsClickListener implements View.OnClickListener {
    private final VideoPlayerActivity_TV activity;
    private final View shortSeekView;
    /**
     * One-element array read by its owner; after each click, slot 0 holds the chosen step in
     * milliseconds.
     */
    private final long[] seekSteps;
    private final View longSeekView;
    private final TextView timeTextView;
    private final ImageView shortDelayIcon;
    private final ImageView defaultDelayIcon;
    private final ImageView longDelayIcon;
    /**
     * One-shot flag in a shared array: when set, the next click clears it and closes the panel,
     * and later clicks leave the panel open.
     */
    private final boolean[] pendingAutoHide;
    private final View controlsPanel;
    private final View infoFocusView;
    private final Switch toggleButton;

    public ControlsClickListener(VideoPlayerActivity_TV activity, View shortSeekView, long[] seekSteps, View longSeekView,
            TextView timeTextView, ImageView shortDelayIcon, ImageView defaultDelayIcon, ImageView longDelayIcon,
            boolean[] pendingAutoHide, View controlsPanel, View infoFocusView, Switch toggleButton) {
        this.activity = activity;
        this.shortSeekView = shortSeekView;
        this.seekSteps = seekSteps;
        this.longSeekView = longSeekView;
        this.timeTextView = timeTextView;
        this.shortDelayIcon = shortDelayIcon;
        this.defaultDelayIcon = defaultDelayIcon;
        this.longDelayIcon = longDelayIcon;
        this.pendingAutoHide = pendingAutoHide;
        this.controlsPanel = controlsPanel;
        this.infoFocusView = infoFocusView;
        this.toggleButton = toggleButton;
    }

    @Override
    public void onClick(View v) {
        if (v == shortSeekView) {
            seekSteps[0] = 1000L; // pas de 1 s
        } else if (v == longSeekView) {
            seekSteps[0] = 5000L; // pas de 5 s
        } else {
            seekSteps[0] = 3000L; // défaut : 3 s
        }
        activity.updateFrameRateDelayOptions(timeTextView, shortDelayIcon, defaultDelayIcon, longDelayIcon, seekSteps[0]);
        if (pendingAutoHide[0]) {
            pendingAutoHide[0] = false;
            VideoPlayerActivity_TV.toggleDelayPanel(controlsPanel, infoFocusView, false,
                     shortSeekView, longSeekView, toggleButton);
        }
        if (infoFocusView != null) infoFocusView.requestFocus();
    }
}
