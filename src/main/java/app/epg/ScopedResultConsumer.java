/*
 * Passes a boolean result to a waiting caller only if it belongs to the fragment's latest request.
 * The value goes into a shared one-element array, and then the callback runs.
 */
package app.epg;

import com.albevo.wave_iptv.ZalriRixFragment;

import java.util.function.Consumer;

/**
 * Wrapper qui vérifie si la requête est toujours la plus récente
 * avant d'exécuter le callback
 */
public final class ScopedResultConsumer implements Consumer {
    public final int mode;
    public final ZalriRixFragment fragment;
    public final long requestId;
    public final boolean[] result;
    public final Runnable callback;

    public ScopedResultConsumer(final ZalriRixFragment fragment, final long requestId, final boolean[] result, final Runnable callback, final int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.requestId = requestId;
        this.result = result;
        this.callback = callback;
    }

    @Override
    public void accept(final Object o) {
        // A requestId other than fragment.latestRequestId drops the result without touching the
        // array or running the callback.
        if (this.requestId != this.fragment.latestRequestId) {
            return;
        }
        // The cast unboxes a Boolean; the holder of the array reads the value from it once the
        // callback runs.
        this.result[0] = (boolean) o;
        this.callback.run();
    }
}
