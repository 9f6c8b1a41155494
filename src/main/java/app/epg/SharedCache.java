/*
 * Holds one process-wide static HashMap, unsynchronized and shared by every caller.
 */
package app.epg;

import java.util.HashMap;
import java.util.Map;

public abstract class SharedCache {

    public static Map cache = new HashMap<>();
}
