/*
 * One-shot pre-draw hook that, once the list is about to draw, moves focus to a given row if the
 * dialog is still showing, and in every case restores the list's full opacity.
 */
package app.epg;

import android.view.View;
import android.view.ViewTreeObserver;

import android.widget.ListView;

import app.dialog.AppDialog;

/**
 * Callback handling the drawing of the list
 */
public final class ListFocusOnDrawListener implements ViewTreeObserver.OnPreDrawListener {

    public final int position;
    public final AppDialog dialog;
    public final ListView listView;

    public ListFocusOnDrawListener(ListView listView,
                                   AppDialog alertDialog, int i) {
        this.listView = listView;
        this.dialog = alertDialog;
        this.position = i;
    }

    @Override
    public final boolean onPreDraw() {
        ViewTreeObserver vto = this.listView.getViewTreeObserver();
        if (vto.isAlive()) {
            // Unregisters itself first so the focus logic runs on only the first pre-draw.
            vto.removeOnPreDrawListener(this);
        }
        AppDialog alertDialog = this.dialog;
        if (!alertDialog.isShowing()) {
            this.listView.setAlpha(1.0f);
            return true;
        }
        // getChildAt takes an index among visible children, so position 12 with row 10 at the top
        // gives child 2; an off-screen row yields null and the list itself takes focus.
        View viewToFocus = this.listView.getChildAt(this.position - this.listView.getFirstVisiblePosition());
        if (viewToFocus != null) {
            viewToFocus.requestFocus();
        } else {
            this.listView.requestFocus();
        }
        this.listView.setAlpha(1.0f);
        return true;
    }
}
