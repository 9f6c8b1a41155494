/*
 * Maps an object to its startTime for ToLongFunction consumers; non-EpgProgram input throws
 * ClassCastException.
 */
package app.epg;

import java.util.function.ToLongFunction;

public final class LongValueExtractor implements ToLongFunction {
        @Override
        public final long applyAsLong(Object obj) {
            EpgProgram p = (EpgProgram) obj;
            return p.startTime;
        }
    }
