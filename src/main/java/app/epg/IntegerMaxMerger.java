package app.epg;

import java.util.function.BiFunction;

/** Fusionne deux entiers en gardant le plus grand. */
public final class IntegerMaxMerger implements BiFunction {
    @Override
    public final Object apply(Object base, Object increment) {
        // Unboxes both values, so a null or non-Integer argument throws; for example 3 and 7 give
        // 7.
        return Math.max(((Integer) base).intValue(), ((Integer) increment).intValue());
    }
}
