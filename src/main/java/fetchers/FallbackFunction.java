package fetchers;

import app.remotesync.TmdbCredits;

import java.util.Collections;
import java.util.function.Function;

import moreinfo.TrailerResult;

/** Turns a failed remote fetch into its empty value: kind 28 empty credits, kind 29 no trailer. */
public final class FallbackFunction implements Function<Throwable, Object> {
    private final int kind;

    public FallbackFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(Throwable error) {
        if (kind == 28) {
            return new TmdbCredits(Collections.emptyList(), Collections.emptyList());
        }
        return new TrailerResult(null, null);
    }
}
