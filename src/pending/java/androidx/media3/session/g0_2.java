/*
 * Packs a PlayerInfo snapshot and a selector so that one object can act as a ListenerSet event for
 * Player.Listener callbacks. The constructor stores both values. When ListenerSet delivers the
 * event, invoke casts the listener and passes it, with the stored PlayerInfo, to one of twenty-one
 * static helpers on MediaControllerImplBase, chosen by the selector. The same PlayerInfo instance
 * goes to every listener the event reaches, so all those calls share it.
 */
package androidx.media3.session;

import androidx.media3.common.Player;
import androidx.media3.common.util.ListenerSet;

public final class g0_2 implements ListenerSet.Event {
    // Selects which listener call is dispatched.
    public final int a;
    public final PlayerInfo b;

    /**
     * The parameter order is (info, selector), the reverse of the field order, so callers must
     * pass the selector second.
     */
    public g0_2(PlayerInfo playerInfo, int i) {
        this.a = i;
        this.b = playerInfo;
    }

    @Override // androidx.media3.common.util.ListenerSet.Event
    public final void invoke(Object obj) {
        switch (this.a) {
            case 0:
                MediaControllerImplBase.V0(this.b, (Player.Listener) obj);
                return;
            case 1:
                MediaControllerImplBase.d1(this.b, (Player.Listener) obj);
                return;
            case 2:
                MediaControllerImplBase.a0(this.b, (Player.Listener) obj);
                return;
            case 3:
                MediaControllerImplBase.I0(this.b, (Player.Listener) obj);
                return;
            case 4:
                MediaControllerImplBase.f0(this.b, (Player.Listener) obj);
                return;
            case 5:
                MediaControllerImplBase.K(this.b, (Player.Listener) obj);
                return;
            case 6:
                MediaControllerImplBase.S(this.b, (Player.Listener) obj);
                return;
            case 7:
                MediaControllerImplBase.t0(this.b, (Player.Listener) obj);
                return;
            case 8:
                MediaControllerImplBase.q0(this.b, (Player.Listener) obj);
                return;
            case 9:
                MediaControllerImplBase.l0(this.b, (Player.Listener) obj);
                return;
            case 10:
                MediaControllerImplBase.j0(this.b, (Player.Listener) obj);
                return;
            case 11:
                MediaControllerImplBase.P0(this.b, (Player.Listener) obj);
                return;
            case 12:
                MediaControllerImplBase.m(this.b, (Player.Listener) obj);
                return;
            case 13:
                MediaControllerImplBase.J(this.b, (Player.Listener) obj);
                return;
            case 14:
                MediaControllerImplBase.m0(this.b, (Player.Listener) obj);
                return;
            case 15:
                MediaControllerImplBase.D(this.b, (Player.Listener) obj);
                return;
            case 16:
                MediaControllerImplBase.d0(this.b, (Player.Listener) obj);
                return;
            case 17:
                MediaControllerImplBase.j(this.b, (Player.Listener) obj);
                return;
            case 18:
                MediaControllerImplBase.V(this.b, (Player.Listener) obj);
                return;
            case 19:
                MediaControllerImplBase.k(this.b, (Player.Listener) obj);
                return;
            // Selector 20, or any unmapped value, ends up here; for example, a = 25 calls p1.
            default:
                MediaControllerImplBase.p1(this.b, (Player.Listener) obj);
                return;
        }
    }
}
