package app.history;

import android.view.MotionEvent;
import android.view.View;

import app.dispatch2.PopupTarget;

/**
 * Touch listener partagé : fermeture du popup au toucher extérieur, ou détection de double appui
 */
public final class ActionTouchListener implements View.OnTouchListener {
    /**
     * 0 means target is a SearchKeywordsAdapter; any other value means a PopupTarget.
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
            // PopupTarget - logique de double appui
            PopupTarget helper = (PopupTarget) target;
            if (event.getAction() == MotionEvent.ACTION_UP) {
                long elapsed = System.currentTimeMillis() - helper.lastTapTime;
                // Taps 0 to 300 ms apart keep tapPending set for handleTap; a longer gap, or a
                // clock that went backwards, clears it first.
                boolean inRange = elapsed >= 0 && elapsed <= 300;
                if (!inRange) helper.tapPending = false;
                helper.handleTap();
                helper.tapPending = true;
                helper.lastTapTime = System.currentTimeMillis();
                // Returns false so the view still receives its normal click handling.
                return false;
            }
            return false;
    }
}
}
