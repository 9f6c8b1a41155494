package app.analytics;

import android.view.View;

/**
 * Focus effect of the TV lists and dialog buttons: the focused view grows a little and goes back
 * to its size when it loses the focus. kind tells the users apart (4 history rows, 5 day
 * selector, 7 clear-favourites row, 10 group rows, 11 playlist titles, 0/13/14/29 dialog buttons);
 * the buttons grow a bit more than the list rows.
 */
public final class FocusChangeListener implements View.OnFocusChangeListener {
    static final float ROW_SCALE = 1.03f;
    static final float BUTTON_SCALE = 1.06f;
    static final long DURATION_MS = 120L;

    public final int kind;

    public FocusChangeListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        float scale = hasFocus ? (kind == 0 || kind == 13 || kind == 14 || kind == 29 ? BUTTON_SCALE : ROW_SCALE) : 1.0f;
        view.animate().scaleX(scale).scaleY(scale).setDuration(DURATION_MS).start();
    }
}
