/*
 * Adapts a Kotlin two-argument callback so that the chooser's pick reaches a PlayerOptionListener.
 */
package app.util;

import android.content.pm.ResolveInfo;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/** Hands the app picked in AppUtils.showPlayerChooser (null: none) on to a PlayerOptionListener. */
public final class PlayerChoiceCallback implements Function2<Object, Object, Object> {
    private final PlayerOptionListener listener;

    public PlayerChoiceCallback(PlayerOptionListener listener) {
        this.listener = listener;
    }

    /**
     * The second argument is ignored. Anything other than a ResolveInfo, null included, counts as
     * a dismissal, and Unit.INSTANCE is returned as Kotlin's Unit result.
     */
    @Override
    public Object invoke(Object choice, Object unused) {
        if (choice instanceof ResolveInfo) {
            listener.onOptionSelected((ResolveInfo) choice);
        } else {
            listener.onDismissRequested();
        }
        return Unit.INSTANCE;
    }
}
