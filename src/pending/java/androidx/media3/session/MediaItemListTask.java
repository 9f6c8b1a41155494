/*
 * Acts both as a remote session task for a MediaControllerImplBase and as a legacy stub task. In
 * the remote role, kind decides what value holds: a MediaItem for 0, AudioAttributes for 1, and a
 * List otherwise. The legacy role ignores kind and reads owner as a MediaSessionLegacyStub and
 * value as a MediaItem.
 */
package androidx.media3.session;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.MediaItem;

import java.util.List;

public final class MediaItemListTask implements MediaControllerImplBase.RemoteSessionTask, MediaSessionLegacyStub.SessionTask {
    public final int kind;
    public final boolean flag;
    public final Object owner;
    public final Object value;

    /**
     * Nothing checks here that owner and value fit the kind. A mismatch shows up as
     * ClassCastException only when run is called.
     */
    public MediaItemListTask(Object owner, Object value, boolean flag, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.value = value;
        this.flag = flag;
    }

    @Override
    public void run(IMediaSession iMediaSession, int seq) {
        switch (this.kind) {
            case 0:
                MediaControllerImplBase.sendMediaItem((MediaControllerImplBase) this.owner, (MediaItem) this.value, this.flag, iMediaSession, seq);
                return;
            case 1:
                MediaControllerImplBase.sendAudioAttributes((MediaControllerImplBase) this.owner, (AudioAttributes) this.value, this.flag, iMediaSession, seq);
                return;
            default:
                MediaControllerImplBase.sendMediaItems((MediaControllerImplBase) this.owner, (List) this.value, this.flag, iMediaSession, seq);
                return;
        }
    }

    @Override
    public void run(MediaSession.ControllerInfo controllerInfo) {
        MediaSessionLegacyStub.handleMediaItem((MediaSessionLegacyStub) this.owner, (MediaItem) this.value, this.flag, controllerInfo);
    }
}
