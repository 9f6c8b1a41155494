/*
 * Delivers one TrackSelectionParameters value both to local Player.Listener instances, as a
 * listener event, and to remote controllers with a sequence number. It has no kind code and the
 * field is final, so both roles always use the same parameters.
 */
package androidx.media3.session;

import androidx.media3.common.Player;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.util.ListenerSet;

public final class TrackSelectionUpdate implements ListenerSet.Event, MediaSessionImpl.RemoteControllerTask {
    public final TrackSelectionParameters parameters;

    public TrackSelectionUpdate(TrackSelectionParameters trackSelectionParameters) {
        this.parameters = trackSelectionParameters;
    }

    @Override
    public void invoke(Object listenerObject) {
        MediaControllerImplBase.notifyTrackSelectionParametersChanged(this.parameters, (Player.Listener) listenerObject);
    }

    @Override
    public void run(MediaSession.ControllerCb controllerCb, int seq) {
        MediaSessionImpl.PlayerListener.sendTrackSelectionParameters(this.parameters, controllerCb, seq);
    }
}
