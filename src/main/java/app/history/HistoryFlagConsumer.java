package app.history;

import java.util.function.Consumer;

/**
 * Answer of one of the lookups that feed the history list's options popup (kind 0 and 1 the
 * favourite state, 2 the watch-history state; all are applied alike): the flag is stored and the
 * popup task counted down, unless the popup was dismissed or reopened since the lookup started.
 */
public final class HistoryFlagConsumer implements Consumer<Boolean> {
    public final FilmsHistoryAdapter adapter;
    public final long expectedGeneration;
    public final boolean[] flags;
    public final Runnable callback;
    public final int kind;

    public HistoryFlagConsumer(FilmsHistoryAdapter adapter, long expectedGeneration, boolean[] flags,
                               Runnable callback, int kind) {
        this.adapter = adapter;
        this.expectedGeneration = expectedGeneration;
        this.flags = flags;
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public void accept(Boolean value) {
        if (expectedGeneration != adapter.dismissGeneration) {
            return;
        }
        flags[0] = value;
        callback.run();
    }
}
