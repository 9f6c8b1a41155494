/*
 * Dialog click handler that dismisses the dialog and then runs the wrapped AppIntroTask on the
 * same thread. Both branches do the same, so kind does not change behaviour.
 */
package app.onboarding.tasks;

import android.content.DialogInterface;

public final class DialogDismissListener implements DialogInterface.OnClickListener {
    public final AppIntroTask task;

    public final int kind;

    public DialogDismissListener(AppIntroTask task, int kind) {
        this.kind = kind;
        this.task = task;
    }

    @Override
    public final void onClick(DialogInterface d, int i) {
        switch (kind) {
            case 0:
                d.dismiss();
                task.run();
                break;
            default:
                d.dismiss();
                task.run();
                break;
        }
    }
}
