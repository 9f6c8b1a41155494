package functions;

import java.util.ArrayList;
import java.util.function.Function;

/**
 * Merged mapping function of the app (shrunk name); [kind] picks the body. Kind 14: the empty
 * episode list of a season not yet in SerieDetailsActivity's map (Map.computeIfAbsent).
 */
public final class ListFactory<K, V> implements Function<K, V> {
    private final int kind;

    public ListFactory(int kind) {
        this.kind = kind;
    }

    @Override
    @SuppressWarnings("unchecked")
    public V apply(K key) {
        if (kind == 14) return (V) new ArrayList<>();
        throw new IllegalStateException("ListFactory kind " + kind + " is not written");
    }
}
