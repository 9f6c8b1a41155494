package obrafen.ui;

import android.view.View;
import android.widget.EditText;

import com.albevo.wave_iptv.ui.dialogs.EditEpgSourceDialogFragment;

/** A click on a field's frame of EditEpgSourceDialogFragment focuses its text field (kind 0 URL, 1 label). */
public final class FieldFocusClickListener implements View.OnClickListener {
    public final EditEpgSourceDialogFragment fragment;
    public final EditText field;
    public final int kind;

    public FieldFocusClickListener(EditEpgSourceDialogFragment fragment, EditText field, int kind) {
        this.fragment = fragment;
        this.field = field;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        fragment.requestFocusOn(field);
    }
}
