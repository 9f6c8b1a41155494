package app.hilt;

import android.app.Application;

import app.epg.PlaceholderMarker2;

import com.albevo.wave_iptv.MyApplication;
import com.albevo.wave_iptv.MyApplication_GeneratedInjector;

import dagger.hilt.android.internal.managers.ComponentSupplier;

/**
 * Merged Hilt component suppliers, selected by kind. Kind 16 builds the application's singleton
 * component: the application has no bindings and no members to inject, so the component is a
 * plain object bound to the application that it was made for.
 */
public final class ComponentSupplierFactory implements ComponentSupplier {
    private final Object owner;
    private final int kind;

    public ComponentSupplierFactory(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public Object get() {
        if (kind == 16) {
            return new SingletonComponent((Application) owner);
        }
        throw new IllegalStateException("Unknown component supplier kind " + kind);
    }

    /** The application's singleton component. */
    static final class SingletonComponent implements MyApplication_GeneratedInjector, PlaceholderMarker2 {
        final Application application;

        SingletonComponent(Application application) {
            this.application = application;
        }

        @Override
        public void injectMyApplication(MyApplication myApplication) {
            // No members to inject into the application.
        }
    }
}
