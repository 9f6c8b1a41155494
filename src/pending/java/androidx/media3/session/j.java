/*
 * Two-payload callback object usable through seven interfaces: Consumer, remote session task,
 * ListenerSet event, controller task, remote controller task, legacy session task and session
 * task. Each method casts b and c to the types its branch needs and forwards them, plus its own
 * arguments, to a static helper on a controller, browser, session or stub class. All methods share
 * the same selector values, so a value named in one method's switch, such as 13, lands in the
 * default branch of every other switching method. The controller-task and remote-controller-task
 * run methods ignore the selector.
 */
package androidx.media3.session;

import android.app.PendingIntent;

import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.Rating;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.util.Consumer;
import androidx.media3.common.util.ListenerSet;
import androidx.media3.session.legacy.MediaDescriptionCompat;

public final class j implements Consumer, MediaControllerImplBase.RemoteSessionTask, ListenerSet.Event, MediaControllerStub.ControllerTask, MediaSessionImpl.RemoteControllerTask, MediaSessionLegacyStub.SessionTask, MediaSessionStub.SessionTask {
    // Selects which call is dispatched.
    public final int a;
    /**
     * In most branches b is the owning object and c the data, except for the String/Rating
     * constructor, which puts the Rating in b and the String in c.
     */
    public final Object b;
    public final Object c;

    public j(Object obj, Object obj2, int i) {
        this.a = i;
        this.b = obj;
        this.c = obj2;
    }

    @Override // androidx.media3.common.util.Consumer
    public final void accept(Object obj) {
        // Selectors 0, 6, 7, 8, 10 and 15 have branches. Any other value, including 16, reads b as
        // a MediaSessionStub and c as a ControllerInfo, and treats the argument as a
        // PlayerWrapper.
        switch (this.a) {
            case 0:
                MediaBrowserImplLegacy$2.a((MediaBrowserImplLegacy$2) this.b, (String) this.c, (MediaBrowser.Listener) obj);
                return;
            case 6:
                MediaControllerImplBase.H((MediaControllerImplBase) this.b, (PendingIntent) this.c, (MediaController.Listener) obj);
                return;
            case 7:
                MediaControllerImplBase.E((MediaControllerImplBase) this.b, (SessionError) this.c, (MediaController.Listener) obj);
                return;
            case 8:
                MediaControllerImplBase.K0((MediaControllerImplBase) this.b, (SessionCommands) this.c, (MediaController.Listener) obj);
                return;
            case 10:
                MediaControllerImplLegacy.s((MediaControllerImplLegacy) this.b, (MediaControllerImplLegacy.LegacyPlayerInfo) this.c, (MediaController.Listener) obj);
                return;
            case 15:
                MediaSessionStub.u0((MediaSessionStub) this.b, (TrackSelectionParameters) this.c, (PlayerWrapper) obj);
                return;
            default:
                MediaSessionStub.t0((MediaSessionStub) this.b, (MediaSession.ControllerInfo) this.c, (PlayerWrapper) obj);
                return;
        }
    }

    @Override // androidx.media3.session.MediaControllerStub.ControllerTask
    public final void run(MediaControllerImplBase mediaControllerImplBase) {
        MediaControllerStub.e((PlayerInfo) this.b, (PlayerInfo.BundlingExclusions) this.c, mediaControllerImplBase);
    }

    @Override // androidx.media3.session.MediaControllerImplBase.RemoteSessionTask
    public final void run(IMediaSession iMediaSession, int i) {
        int a = this.a;
        MediaControllerImplBase mediaControllerImplBase = (MediaControllerImplBase) this.b;
        // Selectors 1, 2 and 3 expect c to hold TrackSelectionParameters, a Rating and
        // PlaybackParameters respectively; any other value expects MediaMetadata.
        switch (a) {
            case 1:
                MediaControllerImplBase.g1(mediaControllerImplBase, (TrackSelectionParameters) this.c, iMediaSession, i);
                return;
            case 2:
                MediaControllerImplBase.J0(mediaControllerImplBase, (Rating) this.c, iMediaSession, i);
                return;
            case 3:
                MediaControllerImplBase.j1(mediaControllerImplBase, (PlaybackParameters) this.c, iMediaSession, i);
                return;
            default:
                MediaControllerImplBase.X(mediaControllerImplBase, (MediaMetadata) this.c, iMediaSession, i);
                return;
        }
    }

    @Override // androidx.media3.session.MediaSessionImpl.RemoteControllerTask
    public final void run(MediaSession.ControllerCb controllerCb, int i) {
        MediaSessionImpl.j((PlayerWrapper) this.b, (PlayerWrapper) this.c, controllerCb, i);
    }

    @Override // androidx.media3.session.MediaSessionStub.SessionTask
    public final Object run(MediaSessionImpl mediaSessionImpl, MediaSession.ControllerInfo controllerInfo, int i) {
        // Selector 17 expects the String in c and the Rating in b, matching the two-argument
        // constructor. Selector 18 and the default both pair an inner SessionTask in b with a
        // player task in c. They differ in that 18's task takes items with a start position, while
        // the default's task takes plain media items.
        switch (this.a) {
            case 17:
                return MediaSessionStub.r((String) this.c, (Rating) this.b, mediaSessionImpl, controllerInfo, i);
            case 18:
                return MediaSessionStub.u((MediaSessionStub.SessionTask) this.b, (MediaSessionStub.MediaItemsWithStartPositionPlayerTask) this.c, mediaSessionImpl, controllerInfo, i);
            default:
                return MediaSessionStub.D((MediaSessionStub.SessionTask) this.b, (MediaSessionStub.MediaItemPlayerTask) this.c, mediaSessionImpl, controllerInfo, i);
        }
    }

    /**
     * Fixes the selector at 17 so the session-task run takes its Rating branch. The String goes to
     * c and the Rating to b, the reverse of the argument order.
     */
    public j(String str, Rating rating) {
        this.a = 17;
        this.c = str;
        this.b = rating;
    }

    @Override // androidx.media3.common.util.ListenerSet.Event
    public final void invoke(Object obj) {
        Integer num;
        // Selector 5 passes a MediaItem and an Integer to the base controller helper; any other
        // value treats b as a legacy ControllerInfo.
        switch (this.a) {
            case 5:
                num = (Integer) this.c;
                MediaControllerImplBase.u((MediaItem) this.b, num, (Player.Listener) obj);
                return;
            default:
                MediaControllerImplLegacy.q((MediaControllerImplLegacy.ControllerInfo) this.b, (Integer) this.c, (Player.Listener) obj);
                return;
        }
    }

    @Override // androidx.media3.session.MediaSessionLegacyStub.SessionTask
    public final void run(MediaSession.ControllerInfo controllerInfo) {
        int a = this.a;
        MediaSessionLegacyStub mediaSessionLegacyStub = (MediaSessionLegacyStub) this.b;
        // Selector 13 expects a Rating in c; any other value expects a MediaDescriptionCompat.
        switch (a) {
            case 13:
                MediaSessionLegacyStub.q(mediaSessionLegacyStub, (Rating) this.c, controllerInfo);
                return;
            default:
                MediaSessionLegacyStub.e(mediaSessionLegacyStub, (MediaDescriptionCompat) this.c, controllerInfo);
                return;
        }
    }
}
