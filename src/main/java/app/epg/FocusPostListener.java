/*
 * Whenever the watched view gains focus, posts a DeferredScrollTask to the host's items view.
 * Listener mode 0 posts task mode 1; any other mode posts task mode 2.
 */
package app.epg;

import android.view.View;

/**
 * Au focus, poste une tâche de défilement différée.
 */
public final class FocusPostListener implements View.OnFocusChangeListener {
    public final int mode;
    public final SectionViewHolder2 host;

    public FocusPostListener(SectionViewHolder2 host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        switch (mode) {
            case 0: {
                if (hasFocus) {
                    DeferredScrollTask resumeTask = new DeferredScrollTask(host, 1);
                    // Posting runs the task after the current focus change is handled rather than
                    // inside it. Losing focus does nothing.
                    host.itemsView.post(resumeTask);
                }
                break;
            }
            default: {
                if (hasFocus) {
                    DeferredScrollTask r2 = new DeferredScrollTask(host, 2);
                    host.itemsView.post(r2);
                }
                break;
            }
        }

    }
}
