package app.util;

import java.util.ArrayList;
import java.util.function.Function;

/**
 * Map.computeIfAbsent functions chosen by kind. Kinds 24 (series) and 25 (films) start an empty
 * list for a key seen for the first time (HomeCatalogTask's matches per remote id).
 */
public final class MappingFunction implements Function<Object, Object> {
    public final int kind;

    public MappingFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(Object key) {
        switch (kind) {
            case 24:
            case 25:
                return new ArrayList<>();
            default:
                throw new IllegalStateException("MappingFunction kind " + kind);
        }
    }
}
