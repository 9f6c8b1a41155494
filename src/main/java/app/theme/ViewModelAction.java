/*
 * Holds a ThemeStudioViewModel and an action code as public fields; it has no behaviour of its
 * own.
 */
package app.theme;

import com.albevo.wave_iptv.theme.ThemeStudioViewModel;

public final class ViewModelAction {
    public final int action;
    public final ThemeStudioViewModel model;

    public ViewModelAction(ThemeStudioViewModel themeStudioViewModel, int i) {
        this.action = i;
        this.model = themeStudioViewModel;
    }
}
