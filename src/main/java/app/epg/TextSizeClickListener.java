/*
 * Saves a text size when a size button is clicked, by mapping the button's index to a
 * TextScaleConfig value and passing it to the fragment.
 */
package app.epg;

import android.view.View;

import com.albevo.wave_iptv.TextSizeSettingsFragment;

import app.util.TextScaleConfig;

public final class TextSizeClickListener
implements View.OnClickListener {
    public final TextSizeSettingsFragment fragment;
    public final int index;

    public TextSizeClickListener(TextSizeSettingsFragment textSizeSettingsFragment, int n) {
        this.index = n;
        this.fragment = textSizeSettingsFragment;
    }

    @Override
    public void onClick(View view) {
        switch (this.index) {
            case 0: {
                this.fragment.saveTextSize(TextScaleConfig.SMALL);
                return;
            }
            case 1: {
                this.fragment.saveTextSize(TextScaleConfig.NORMAL);
                return;
            }
            case 2: {
                this.fragment.saveTextSize(TextScaleConfig.LARGE);
                return;
            }
            // Index 3 and any index outside 0 to 2, such as 7 or -1, save XLARGE.
            default: {
                this.fragment.saveTextSize(TextScaleConfig.XLARGE);
                return;
            }
        }
    }
}
