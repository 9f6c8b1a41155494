/*
 * Function1 that looks up a Runnable in the shared map by the chosen item's stable id and runs it,
 * then always returns Unit.INSTANCE. All three mode branches do the same lookup, so mode does not
 * change the result. An id with no entry in the map does nothing.
 */
package app.epg;

import java.util.HashMap;

import obrafen.ui.ObraFenActionItem;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Exécute l'action associée à l'identifiant de l'option choisie, si elle existe.
 */
public final class CallbackDispatcher2 implements Function1 {
    public final int mode;

    /**
     * Keys must equal the values returned by getStableId(); each stored value is cast to Runnable,
     * so a value of any other type throws when its item is chosen.
     */
    public final HashMap map;

    public CallbackDispatcher2(HashMap map, int mode) {
        this.mode = mode;
        this.map = map;
    }

    @Override
    public final Object invoke(Object obj) {
        int mode = this.mode;
        ObraFenActionItem it = (ObraFenActionItem) obj;
        switch (mode) {
            case 0:
                Runnable r0 = (Runnable) map.get(it.getStableId());
                if (r0 != null) {
                    r0.run();
                }
                return Unit.INSTANCE;
            case 1:
                Runnable r1 = (Runnable) map.get(it.getStableId());
                if (r1 != null) {
                    r1.run();
                }
                return Unit.INSTANCE;
            default:
                Runnable r2 = (Runnable) map.get(it.getStableId());
                if (r2 != null) {
                    r2.run();
                }
                return Unit.INSTANCE;
        }
    }
}
