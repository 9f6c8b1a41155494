/*
 * Click handler for one option of a sort dialog. It gives FilmsActivity.applySort the sort key
 * chosen by type and the stored anchor view, then dismisses the dialog.
 */
package app.epg;

import android.app.AlertDialog;
import android.view.View;

import com.albevo.wave_iptv.FilmsActivity;

public final class SortOptionListener implements View.OnClickListener {
    public final int type;
    public final FilmsActivity activity;
    public final View anchor;
    public final AlertDialog dialog;

    public SortOptionListener(FilmsActivity filmsActivity, View view, AlertDialog alertDialog, int type) {
        this.type = type;
        this.activity = filmsActivity;
        this.anchor = view;
        this.dialog = alertDialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        AlertDialog alertDialog = this.dialog;
        View anchorView = this.anchor;
        FilmsActivity filmsActivity = this.activity;
        // Keys by type: 0 gives nom, 1 date_sortie, 2 date_ajout, 3 ordre_playlist, and any other
        // value, such as 4 or -1, gives note. The sort is always applied before the dialog is
        // dismissed.
        switch (this.type) {
            case 0:
                filmsActivity.applySort(anchorView, "nom");
                alertDialog.dismiss();
                break;
            case 1:
                filmsActivity.applySort(anchorView, "date_sortie");
                alertDialog.dismiss();
                break;
            case 2:
                filmsActivity.applySort(anchorView, "date_ajout");
                alertDialog.dismiss();
                break;
            case 3:
                filmsActivity.applySort(anchorView, "ordre_playlist");
                alertDialog.dismiss();
                break;
            default:
                filmsActivity.applySort(anchorView, "note");
                alertDialog.dismiss();
                break;
        }
    }
}
