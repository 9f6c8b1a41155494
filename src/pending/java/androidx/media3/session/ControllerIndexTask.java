/*
 * Carries two indices into a remote session call, with kind choosing the call: 0 sends an index
 * range, 1 a move, and any other value an index change. Each goes through a static
 * MediaControllerImplBase method.
 */
package androidx.media3.session;

public final class ControllerIndexTask implements MediaControllerImplBase.RemoteSessionTask {
    public final int kind;
    public final int newIndex;
    public final int oldIndex;
    public final MediaControllerImplBase owner;

    public ControllerIndexTask(MediaControllerImplBase mediaControllerImplBase, int oldIndex, int newIndex, int kind) {
        this.kind = kind;
        this.owner = mediaControllerImplBase;
        this.oldIndex = oldIndex;
        this.newIndex = newIndex;
    }

    @Override
    public final void run(IMediaSession iMediaSession, int seq) {
        switch (this.kind) {
            case 0:
                MediaControllerImplBase.sendIndexRange(this.owner, this.oldIndex, this.newIndex, iMediaSession, seq);
                return;
            case 1:
                MediaControllerImplBase.sendIndexMove(this.owner, this.oldIndex, this.newIndex, iMediaSession, seq);
                return;
            default:
                MediaControllerImplBase.sendIndexChange(this.owner, this.oldIndex, this.newIndex, iMediaSession, seq);
                return;
        }
    }
}
