package listeners;

import android.view.View;

import app.dialog.AppDialog;
import app.util.PlayerOptionListener;

/**
 * The "ask each time" row of the external-player chooser (PlayerOptionAdapter, kind 7): the
 * chooser closes and the listener is told that no player is kept.
 */
public final class AskEachTimeClickListener implements View.OnClickListener {
    public final PlayerOptionListener listener;
    public final AppDialog[] dialogs;
    public final int kind;

    public AskEachTimeClickListener(PlayerOptionListener listener, AppDialog[] dialogs, int kind) {
        this.listener = listener;
        this.dialogs = dialogs;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (dialogs != null && dialogs.length > 0 && dialogs[0] != null) dialogs[0].dismiss();
        listener.onDismissRequested();
    }
}
