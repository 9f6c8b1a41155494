package androidx.media3.session;

import androidx.media3.common.MediaItem;

/**
 * Session task that carries one MediaItem. Kinds 0 and 1 are matched; every other value uses
 * handleMediaItemCommand.
 */
public final class MediaItemSessionTask implements MediaSessionStub.SessionTask {
    public final int kind;
    public final MediaItem item;

    public MediaItemSessionTask(MediaItem mediaItem, int kind) {
        this.kind = kind;
        this.item = mediaItem;
    }

    @Override
    public final Object run(MediaSessionImpl mediaSessionImpl, MediaSession.ControllerInfo controllerInfo, int seq) {
        switch (this.kind) {
            case 0:
                // The seq from the caller passes through unchanged so the reply can be matched to
                // its request.
                return MediaSessionStub.handleMediaItem(this.item, mediaSessionImpl, controllerInfo, seq);
            case 1:
                return MediaSessionStub.handleMediaItemRequest(this.item, mediaSessionImpl, controllerInfo, seq);
            default:
                return MediaSessionStub.handleMediaItemCommand(this.item, mediaSessionImpl, controllerInfo, seq);
        }
    }
}
