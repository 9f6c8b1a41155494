/*
 * Focus listener that copies focus into a view's selected state, except for the view whose index
 * equals the first element of the shared selection array, whose selected state is left as it is;
 * both action values run the same check.
 */
package app.epg;

import android.view.View;

public final class FocusSelectionListener implements View.OnFocusChangeListener {
    public final int action;
    public final int index;
    /**
     * The first element is read on each focus change, so when the owner updates it, the change
     * applies without a new listener.
     */
    public final int[] selection;

    public FocusSelectionListener(int index, int[] selection, int action) {
        this.action = action;
        this.index = index;
        this.selection = selection;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (action) {
            case 0:
                int selected_scale = selection[0];
                if (index != selected_scale) {
                    view.setSelected(hasFocus);
                    return;
                }
                return;
            default:
                int selected = selection[0];
                if (index != selected) {
                    view.setSelected(hasFocus);
                    return;
                }
                return;
        }
    }
}
