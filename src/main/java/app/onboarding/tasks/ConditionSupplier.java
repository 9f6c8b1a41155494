/*
 * Boolean stop condition over one of two sources. Kind 0 reads an M3uLoadTask's cancelled flag,
 * and any other kind reports true once the UpdateSession is no longer active. The source must
 * match the kind, or the cast fails.
 */
package app.onboarding.tasks;

import app.playlist.update.UpdateSession;

import java.util.function.BooleanSupplier;

public final class ConditionSupplier implements BooleanSupplier {
    public final Object source;

    public final int kind;

    public ConditionSupplier(Object source, int kind) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final boolean getAsBoolean() {
        switch (kind) {
            case 0:
                return ((M3uLoadTask) source).cancelled;
            default:
                return !((UpdateSession) source).isActive();
        }
    }
}
