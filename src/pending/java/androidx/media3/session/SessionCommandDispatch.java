/*
 * Holds an owner, a payload, extras and an int for two unrelated roles, and the constructor used
 * decides which role works. The first constructor stores a controller, a SessionCommand and a
 * Bundle for the Consumer role, which hands them to each MediaController.Listener. The second
 * stores a library session, a string and LibraryParams for the remote controller task.
 */
package androidx.media3.session;

import android.os.Bundle;

import androidx.media3.common.util.Consumer;

public final class SessionCommandDispatch implements Consumer, MediaSessionImpl.RemoteControllerTask {
    public final Object extras;
    public final int kind;
    public final Object owner;
    public final Object payload;

    public SessionCommandDispatch(int kind, SessionCommand sessionCommand, Bundle bundle, MediaControllerImplBase mediaControllerImplBase) {
        this.owner = mediaControllerImplBase;
        this.payload = sessionCommand;
        this.extras = bundle;
        this.kind = kind;
    }

    public SessionCommandDispatch(MediaLibrarySessionImpl mediaLibrarySessionImpl, String str, int kind, MediaLibraryService.LibraryParams libraryParams) {
        this.owner = mediaLibrarySessionImpl;
        this.payload = str;
        this.kind = kind;
        this.extras = libraryParams;
    }

    @Override
    public void accept(Object listenerObject) {
        MediaController.Listener listener = (MediaController.Listener) listenerObject;
        MediaControllerImplBase.dispatchCustomCommand((MediaControllerImplBase) this.owner, (SessionCommand) this.payload, (Bundle) this.extras, this.kind, listener);
    }

    /**
     * Casts owner to MediaLibrarySessionImpl, so calling this on an instance from the first
     * constructor throws ClassCastException.
     */
    @Override
    public void run(MediaSession.ControllerCb controllerCb, int seq) {
        MediaLibrarySessionImpl.sendLibraryUpdate((MediaLibrarySessionImpl) this.owner, (String) this.payload, this.kind, (MediaLibraryService.LibraryParams) this.extras, controllerCb, seq);
    }
}
