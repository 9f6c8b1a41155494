package ui;

import android.view.View;

import com.albevo.wave_iptv.FilmsActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** When the custom-group picker closes, it is forgotten and focus goes back to its anchor. */
public final class PickerDismissCallback implements Function0<Unit> {
    public final FilmsActivity activity;
    public final View anchor;

    public PickerDismissCallback(FilmsActivity activity, View anchor) {
        this.activity = activity;
        this.anchor = anchor;
    }

    @Override
    public Unit invoke() {
        activity.groupPickerPopup = null;
        if (anchor != null && anchor.isAttachedToWindow()) {
            anchor.requestFocus();
        }
        return Unit.INSTANCE;
    }
}
