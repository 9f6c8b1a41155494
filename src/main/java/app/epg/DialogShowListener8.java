/*
 * Styles an AppDialog when it is shown, then forwards the show event to an optional wrapped
 * listener. Mode 0 only makes the window background transparent. Any other mode styles the window,
 * pads its decor view and makes the content background transparent. It then styles and spaces each
 * button that is present, calls the wrapped listener and finally applies DialogStyler.styleDialog.
 */
package app.epg;

import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import app.dialog.AppDialog;
import obrafen.ui.DialogStyler;

/**
 * Adaptateur {@link DialogInterface.OnShowListener} appliquant le style de la
 * boîte de dialogue lors de son affichage.
 */
public final class DialogShowListener8 implements DialogInterface.OnShowListener {

    /**
     * Zero selects the light path; every other value selects the full styling path.
     */
    public final int mode;

    public final AppDialog dialog;

    public final DialogInterface.OnShowListener listener;

    public DialogShowListener8(AppDialog dialog, DialogInterface.OnShowListener listener, int mode) {
        this.mode = mode;
        this.dialog = dialog;
        this.listener = listener;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        switch (mode) {
            case 0: {
                AppDialog dialog = this.dialog;
                Window window = dialog.getWindow();
                if (window != null) {
                    // Skipped when the dialog has no window yet, so the wrapped listener still
                    // runs.
                    window.setBackgroundDrawableResource(android.R.color.transparent);
                }
                DialogInterface.OnShowListener listener = this.listener;
                if (listener != null) {
                    listener.onShow(dialog);
                }
                return;
            }
            default: {
                AppDialog dialog = this.dialog;
                DialogStyler.styleWindow(dialog.getWindow(), dialog.getContext());
                View frame = null;
                if (dialog.getWindow() != null) {
                    frame = dialog.getWindow().getDecorView();
                }
                if (frame != null) {
                    android.util.DisplayMetrics dm = dialog.getContext().getResources().getDisplayMetrics();
                    float d = dm.density;
                    // Padding is in density-independent units: at density 2.0 the sides and top
                    // get 36 px and the bottom gets 48 px.
                    int hPad = Math.round(18 * d);
                    int vPad = Math.round(18 * d);
                    int pad = Math.round(24 * d);
                    frame.setPadding(hPad, vPad, hPad, pad);
                    // Disabling clip-to-padding lets child views draw into the padding band
                    // instead of being cut off at its edge.
                    if (frame instanceof ViewGroup) {
                        ((ViewGroup) frame).setClipToPadding(false);
                    }
                    View content = frame.findViewById(android.R.id.content);
                    if (content != null) {
                        content.setBackgroundColor(Color.TRANSPARENT);
                    }
                }
                // At density 2.0 this gives each button a 12 px left and right margin, while its
                // existing top and bottom margins are kept.
                int margin = Math.round(6 * dialog.getContext().getResources().getDisplayMetrics().density);
                for (int whichId : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
                    Button btn = dialog.getButton(whichId);
                    // A button slot that returns null, such as one the dialog never defined, is
                    // skipped.
                    if (btn != null) {
                        DialogStyler.styleButton(btn);
                        ViewGroup.LayoutParams lp = btn.getLayoutParams();
                        if (lp instanceof ViewGroup.MarginLayoutParams) {
                            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                            mlp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                            mlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            mlp.setMargins(margin, mlp.topMargin, margin, mlp.bottomMargin);
                            // The changed params are set back on the button so the new size and
                            // margins take effect.
                            btn.setLayoutParams(mlp);
                        }
                    }
                }
                DialogInterface.OnShowListener listener = this.listener;
                if (listener != null) {
                    listener.onShow(dialog);
                }
                // Runs after the wrapped listener, so it is the last styling step applied on show.
                DialogStyler.styleDialog(dialog, 0);
                return;
            }
        }
    }
}
