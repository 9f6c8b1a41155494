package app.epg;

import android.content.pm.ResolveInfo;
import android.view.View;

import app.dialog.AppDialog;
import app.util.PlayerOptionListener;

/**
 * Merged click listener; kind picks the screen and how the three arguments are cast. Kinds not
 * written here throw, so a screen paired with a missing kind fails loudly.
 * Kind 16: a player row of the external-player chooser (PlayerOptionAdapter): the chooser dialog
 * closes and the listener gets the chosen player.
 */
public final class ClickDispatcher3 implements View.OnClickListener {
    public final Object target;
    public final Object payload;
    public final Object extra;
    public final int kind;

    public ClickDispatcher3(Object target, Object payload, Object extra, int kind) {
        this.target = target;
        this.payload = payload;
        this.extra = extra;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 16: {
                AppDialog[] dialogs = (AppDialog[]) extra;
                if (dialogs != null && dialogs.length > 0 && dialogs[0] != null) dialogs[0].dismiss();
                ((PlayerOptionListener) target).onOptionSelected((ResolveInfo) payload);
                return;
            }
            default:
                throw new IllegalStateException("ClickDispatcher3 kind " + kind + " is not written");
        }
    }
}
