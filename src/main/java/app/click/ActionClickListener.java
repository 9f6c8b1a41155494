package app.click;

import android.view.View;

import app.dialog.AppDialog;

/**
 * Click on the built-in player row of the player chooser (ChoiceAdapter, kind 8): the chooser
 * closes and the pending playback task runs.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final Runnable task;
    public final AppDialog[] dialogs;
    public final int kind;

    public ActionClickListener(Runnable task, AppDialog[] dialogs, int kind) {
        this.task = task;
        this.dialogs = dialogs;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (dialogs != null && dialogs.length > 0 && dialogs[0] != null) dialogs[0].dismiss();
        if (task != null) task.run();
    }
}
