/*
 * LiveData observer that refreshes the Theme Studio screen. Every action code, unknown ones
 * included, calls updateUi on the fragment and ignores the new value, so the code only tells
 * instances apart.
 */
package app.theme;

import androidx.lifecycle.Observer;

import com.albevo.wave_iptv.theme.ThemeStudioFragment;

public final class ThemeStudioObserver implements Observer {
    public final int action;
    public final ThemeStudioFragment fragment;

    public ThemeStudioObserver(ThemeStudioFragment themeStudioFragment, int i) {
        this.action = i;
        this.fragment = themeStudioFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        switch (this.action) {
            case 0:
                this.fragment.updateUi();
                return;
            case 1:
                this.fragment.updateUi();
                return;
            case 2:
                this.fragment.updateUi();
                return;
            case 3:
                this.fragment.updateUi();
                return;
            default:
                this.fragment.updateUi();
                return;
        }
    }
}
