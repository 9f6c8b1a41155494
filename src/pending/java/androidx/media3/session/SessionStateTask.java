/*
 * Sends or handles one ImmutableLists value in two roles. As a session task it is answered by
 * MediaSessionStub, and as a remote controller task it is sent through MediaSessionImpl. In each
 * role, kind picks the variant.
 */
package androidx.media3.session;

import collect.ImmutableLists;

public final class SessionStateTask implements MediaSessionImpl.RemoteControllerTask, MediaSessionStub.SessionTask {
    public final int kind;
    public final ImmutableLists state;

    public SessionStateTask(int kind, ImmutableLists immutableLists) {
        this.kind = kind;
        this.state = immutableLists;
    }

    @Override
    public Object run(MediaSessionImpl mediaSessionImpl, MediaSession.ControllerInfo controllerInfo, int seq) {
        // Kinds 4 and 5 have their own handlers, and every other kind uses handleListCommand.
        switch (this.kind) {
            case 4:
                return MediaSessionStub.handleList(this.state, mediaSessionImpl, controllerInfo, seq);
            case 5:
                return MediaSessionStub.handleListRequest(this.state, mediaSessionImpl, controllerInfo, seq);
            default:
                return MediaSessionStub.handleListCommand(this.state, mediaSessionImpl, controllerInfo, seq);
        }
    }

    @Override
    public void run(MediaSession.ControllerCb controllerCb, int seq) {
        // Kinds 0, 1 and 2 have their own senders. Every other kind, including 4 and 5, uses
        // sendListCommand.
        switch (this.kind) {
            case 0:
                MediaSessionImpl.sendList(this.state, controllerCb, seq);
                return;
            case 1:
                MediaSessionImpl.sendListUpdate(this.state, controllerCb, seq);
                return;
            case 2:
                MediaSessionImpl.sendListChange(this.state, controllerCb, seq);
                return;
            default:
                MediaSessionImpl.sendListCommand(this.state, controllerCb, seq);
                return;
        }
    }
}
