/*
 * Merges two EPGEntity values by returning the first unchanged and discarding the second, so the
 * entity seen earlier wins.
 */
package app.epg;

import com.albevo.wave_iptv.EPGEntity;

import java.util.function.BinaryOperator;

public final class EpgEntityKeepFirst implements BinaryOperator {
    @Override // java.util.function.BinaryOperator, java.util.function.BiFunction
    public final Object apply(Object obj, Object obj2) {
        EPGEntity ee1 = (EPGEntity) obj;
        EPGEntity ee2 = (EPGEntity) obj2;
        return ee1;
    }
}
