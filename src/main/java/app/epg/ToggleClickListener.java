/*
 * Flips the stored clock overlay setting on each click and updates the screen that owns the
 * toggle. Mode 0 treats target as a PreferencesFragment, and any other mode treats it as a
 * VideoPlayerActivity.
 */
package app.epg;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.AppPreferences;

import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.VideoPlayerActivity;

/**
 * Toggles the clock overlay setting from the preferences screen or from the video player.
 */
public final class ToggleClickListener implements View.OnClickListener {
   public final int mode;
    public final Object target;
    public final AppPreferences settings;
    public final View indicatorView;
    public final View firstPanel;
    public final View secondPanel;
    public final View thirdPanel;

    /**
     * indicatorView must be an ImageView in mode 0 and a TextView otherwise. The three panels are
     * shown or hidden together with the setting.
     */
    public ToggleClickListener(Object target, AppPreferences settings, View indicatorView, View firstPanel, View secondPanel, View thirdPanel, int mode) {
    
    
    this.mode=mode;
    this.target=target;
    this.settings = settings;
        this.indicatorView = indicatorView;
        this.firstPanel = firstPanel;
        this.secondPanel = secondPanel;
        this.thirdPanel = thirdPanel;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
        case 0:
            PreferencesFragment fragment = (PreferencesFragment) target;
       
        // Without premium, a message is shown and the setting stays unchanged.
        if (!fragment.premiumActive) {
            fragment.showMessage(fragment.getString(R.string.player_clock_overlay_title));
            return;
        }
        // The new value is the inverse of the stored one read at click time, so repeated clicks
        // alternate.
        boolean enabled = !settings.isClockOverlayEnabled();
        settings.setClockOverlayEnabled(enabled);
        PreferencesFragment.setIndicatorVisible((ImageView)indicatorView, enabled);
        fragment.animateViewsVisibility(enabled, true, firstPanel, secondPanel, thirdPanel);
            break;
            default:
 // The player path saves first, then updates the label, redraws the overlay, animates the panels
 // and shows the controls.
 boolean enabled2 = !settings.isClockOverlayEnabled();
        settings.setClockOverlayEnabled(enabled2);
        ((VideoPlayerActivity)target).updateOptionState((TextView)indicatorView, enabled2);
        ((VideoPlayerActivity)target).refreshOverlay();
        ((VideoPlayerActivity)target).animateViewsVisibility(enabled2, true, firstPanel, secondPanel, thirdPanel);
        ((VideoPlayerActivity)target).showControlsTemporarily();
 
            break;}
    }
}
