/*
 * Handles focus changes on the nine menu items of FilmsActivity, opening or closing the menu and
 * marking the focused item. Each change first cancels any pending i_2 task. While the activity is
 * loading or focus is locked, only the width or a collapse is handled. Otherwise an i_2 task runs
 * at once on focus gain, or after 50 ms on focus loss. The one-element menuState array is shared
 * with that task. It is set true after updateMenuWidth and false after animateMenu(false), and it
 * decides whether labels show as selected.
 */
package app.epg;

import android.view.View;
import android.widget.TextView;

import androidx.media3.exoplayer.audio.i_2;

import com.albevo.wave_iptv.FilmsActivity;

public final class MenuFocusListener implements View.OnFocusChangeListener {

    public final FilmsActivity activity;

    public final boolean[] menuState;

    public final TextView[] labels;

    public final View menuContainer;

    public final View[] menuItems;

    public final View[] indicators;

    public MenuFocusListener(FilmsActivity filmsActivity, boolean[] menuState, TextView[] labels, View menuContainer, View[] menuItems, View[] indicators) {
        this.activity = filmsActivity;
        this.menuState = menuState;
        this.labels = labels;
        this.menuContainer = menuContainer;
        this.menuItems = menuItems;
        this.indicators = indicators;
    }

    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View view, boolean z) {
        FilmsActivity filmsActivity = this.activity;
        boolean[] state = this.menuState;
        TextView[] textViews = this.labels;
        // In grouped mode, films content gaining focus clears both flags, so this call takes the
        // normal path below.
        if (filmsActivity.groupedMode && z && "films".equalsIgnoreCase(filmsActivity.contentType)) {
            filmsActivity.isInitialLoad = false;
            filmsActivity.focusLocked = false;
        }
        // A task still pending from an earlier focus loss is removed first, so only the latest
        // focus change decides the menu state.
        i_2 backgroundTask = filmsActivity.pendingTask;
        if (backgroundTask != null) {
            filmsActivity.mainHandler3.removeCallbacks(backgroundTask);
            filmsActivity.pendingTask = null;
        }
        // No i_2 task is made here. When locked, the width is updated and state[0] set. Gaining
        // focus, or any change during initial load, returns early. Otherwise the menu collapses,
        // and state[0] and hasFocusedMenu are cleared.
        if (filmsActivity.isInitialLoad || filmsActivity.focusLocked) {
            if (filmsActivity.focusLocked) {
                filmsActivity.updateMenuWidth();
                state[0] = true;
            }
            if (z || filmsActivity.isInitialLoad) {
                return;
            }
            filmsActivity.animateMenu(false, textViews, null);
            state[0] = false;
            filmsActivity.hasFocusedMenu = false;
            return;
        }
        View container = this.menuContainer;
        View[] indicatorViews = this.indicators;
        i_2 backgroundTask2 = new i_2(16, filmsActivity, container, state, textViews);
        // Gaining focus applies at once; losing focus is delayed so a quick move within the menu cancels it
        if (z) {
            backgroundTask2.run();
        } else {
            filmsActivity.pendingTask = backgroundTask2;
            filmsActivity.mainHandler3.postDelayed(backgroundTask2, 50L);
        }
        View[] items = this.menuItems;
        // On focus loss the view is deselected, along with the label at the same index, if there
        // is one. The search stops at the first matching item. Both loops index nine entries, so
        // every array passed in needs at least nine.
        if (!z) {
            view.setSelected(false);
            for (int i = 0; i < 9; i++) {
                if (items[i] == view) {
                    TextView textView = textViews[i];
                    if (textView != null) {
                        textView.setSelected(false);
                        return;
                    }
                }
            }
            return;
        }
        view.setSelected(true);
        // The focused item is recorded in menuFocusView.
        filmsActivity.menuFocusView = view;
        for (int i2 = 0; i2 < 9; i2++) {
            View indicator = indicatorViews[i2];
            if (indicator != null) {
                // 0 and 8 are View.VISIBLE and View.GONE, so only the focused item's indicator is
                // shown.
                indicator.setVisibility(items[i2] == view ? 0 : 8);
            }
            TextView textView2 = textViews[i2];
            if (textView2 != null) {
                // state[0] is read after the focus-gain task has already run. When it is false, no
                // label is selected, not even the focused item's.
                textView2.setSelected(state[0] && items[i2] == view);
            }
        }
    }
}
