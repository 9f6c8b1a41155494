/*
 * On dialog dismissal, posts a ViewActionRunnable to the anchor view, using action 9 for kind 0
 * and action 6 otherwise. The action therefore runs on a later pass of the view's queue, not
 * inside the dismiss callback.
 */
package app.epg;

import android.content.DialogInterface;
import android.view.View;

public final class DismissListener3 implements DialogInterface.OnDismissListener
{
    public final View anchor;
    public final int kind;
    public DismissListener3(View anchor, int kind)
    {
        this.kind = kind;
        this.anchor = anchor;
    }

    @Override
    public final void onDismiss(DialogInterface dialog)
    {
        View anchor = this.anchor;
        switch (kind)
        {
            case 0:
                anchor.post(new ViewActionRunnable(anchor, 9));
                return;
        }
        anchor.getClass();
        anchor.post(new ViewActionRunnable(anchor, 6));
    }
}
