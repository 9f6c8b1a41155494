package tasks;

import android.view.View;

/** Posted view action; kind 1 gives the view the focus once it is laid out. */
public final class ViewRunnable implements Runnable {
    private final int kind;
    private final View view;

    public ViewRunnable(int kind, View view) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public void run() {
        if (kind == 1 && view != null) {
            view.requestFocus();
        }
    }
}
