package app.history;

import android.view.MotionEvent;
import android.view.View;


/**
 * Touch listener partagé : fermeture du popup au toucher extérieur, ou détection de double appui
 */
public final class ActionTouchListener implements View.OnTouchListener {
    /**
     * 0 means target is a SearchKeywordsAdapter; other values pass every event on.
     */
    public final int kind;
    public final Object target;

    public ActionTouchListener(Object obj, int type) { this.kind = type; this.target = obj; }

    @Override
public final boolean onTouch(View view, MotionEvent event) {
    switch (kind) {
        case 0:
            SearchKeywordsAdapter adap = (SearchKeywordsAdapter) target;
            boolean handled = false;
            // Only touches outside the popup dismiss it; other events are passed on.
            if (event.getAction() == MotionEvent.ACTION_OUTSIDE) { adap.popupWindow.dismiss(); handled = true; }
            return handled;
        default:
            // The other kind (a double-tap helper) is created nowhere in the app.
            return false;
    }
}
}
