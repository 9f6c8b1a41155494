/*
 * Carries an int index, a long position and an untyped owner into three roles. It has no kind
 * code, so the role in use fixes the type of owner: ImmutableLists for the session task,
 * MediaControllerImplBase for the remote session task, and MediaSessionStub for the controller
 * player task.
 */
package androidx.media3.session;

import collect.ImmutableLists;

public final class PositionSessionTask implements MediaControllerImplBase.RemoteSessionTask, MediaSessionStub.ControllerPlayerTask, MediaSessionStub.SessionTask {
    public final int index;
    public final Object owner;
    public final long position;

    public PositionSessionTask(int index, long position, Object owner) {
        this.index = index;
        this.owner = owner;
        this.position = position;
    }

    /**
     * Returns whatever handleItemsWithStartPosition returns, which is the result the session stub
     * receives for this request.
     */
    @Override
    public Object run(MediaSessionImpl mediaSessionImpl, MediaSession.ControllerInfo controllerInfo, int seq) {
        Object owner = this.owner;
        long position = this.position;
        return MediaSessionStub.handleItemsWithStartPosition((ImmutableLists) owner, this.index, position, mediaSessionImpl, controllerInfo, seq);
    }

    @Override
    public void run(IMediaSession iMediaSession, int seq) {
        int index = this.index;
        MediaControllerImplBase.sendIndexAndPosition((MediaControllerImplBase) this.owner, index, this.position, iMediaSession, seq);
    }

    @Override
    public void run(PlayerWrapper playerWrapper, MediaSession.ControllerInfo controllerInfo) {
        MediaSessionStub.applyIndexAndPosition((MediaSessionStub) this.owner, this.index, this.position, playerWrapper, controllerInfo);
    }
}
