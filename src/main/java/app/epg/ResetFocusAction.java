/*
 * Kotlin no-argument callback that clears the activity's popupWindow reference, then gives focus
 * back to the stored view, returning Unit.INSTANCE as Function0 requires.
 */
package app.epg;

import android.view.View;

import com.albevo.wave_iptv.FilmsActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ResetFocusAction implements Function0 {
    public final FilmsActivity activity;
    public final View view;

    public ResetFocusAction(FilmsActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    public final Object invoke() {
        this.activity.popupWindow = null;
        this.view.requestFocus();
        return Unit.INSTANCE;
    }
}
