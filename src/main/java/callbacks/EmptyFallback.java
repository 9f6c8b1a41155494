package callbacks;

import java.util.Collections;
import java.util.function.Function;

/** A failed list fetch of the more-info screen yields an empty list (kinds 0 and 1 alike). */
public final class EmptyFallback implements Function<Throwable, Object> {
    private final int kind;

    public EmptyFallback(int kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(Throwable error) {
        return Collections.emptyList();
    }
}
