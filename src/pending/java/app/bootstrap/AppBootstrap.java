package app.bootstrap;

import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import app.registry.LibraryRegistry;

/**
 * Static initializer entry point used by the app.
 *
 * <p>Registers an {@link Initializer} with {@link LibraryRegistry} the first time it is called.
 */
public abstract class AppBootstrap {

    /**
     * Flipped by the first call and never cleared, so later calls to initialize do nothing, even
     * if the first one threw.
     */
    public static final AtomicBoolean initialized = new AtomicBoolean();

    public static void initialize(Context context) {
        if (!initialized.getAndSet(true)) {
            Initializer initializer = new Initializer(context);
            // Fails if the registry has already been initialized, because a registered initializer
            // would then never be consulted.
            if (LibraryRegistry.initialized.get()) {
                throw new IllegalStateException("Already initialized");
            }
            AtomicReference ref = LibraryRegistry.initializer;
            // Retry while the slot is still empty; fail once another initializer holds it
            do {
                // Succeeds only while the slot is null. The loop re-reads the slot and gives up as
                // soon as any other initializer holds it.
                if (ref.compareAndSet(null, initializer)) {
                    return;
                }
            } while (ref.get() == null);
            throw new IllegalStateException("Initializer was already set, possibly with a default during initialization");
        }
    }

}
