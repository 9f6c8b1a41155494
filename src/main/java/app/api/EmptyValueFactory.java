/*
 * Maps an input to a fallback value or a fresh container, depending on mode. Modes 0 to 2 pass a
 * JSONArray through and replace any other input with an empty JSONArray. Modes 3 and 4 return a
 * new concurrent set or a new ConcurrentHashMap, and every other mode returns a new ArrayList.
 * Modes 3 and above cast their input to String but otherwise ignore it, so every call creates a
 * new empty container.
 */
package app.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import org.json.JSONArray;

public final /* synthetic */ class EmptyValueFactory implements Function {
    public final /* synthetic */ int mode;

    public /* synthetic */ EmptyValueFactory(int i) {
        this.mode = i;
    }

    @Override
    public final Object apply(Object obj) {
        switch (this.mode) {
            case 0: {
                // null is not an instance of JSONArray, so a null input also produces an empty
                // array.
                return (obj instanceof JSONArray) ? (JSONArray) obj : new JSONArray();
            }
            case 1: {
                return (obj instanceof JSONArray) ? (JSONArray) obj : new JSONArray();
            }
            case 2: {
                return (obj instanceof JSONArray) ? (JSONArray) obj : new JSONArray();
            }
            case 3: {
                // The cast throws ClassCastException for non-String input. The returned set is
                // backed by a ConcurrentHashMap, so concurrent adds are supported.
                String url = (String) obj;
                return Collections.newSetFromMap(new ConcurrentHashMap());
            }
            case 4: {
                String str = (String) obj;
                return new ConcurrentHashMap();
            }
            case 5: {
                String hlsUrl = (String) obj;
                return new ArrayList();
            }
            default: {
                String xmlTvUrl = (String) obj;
                return new ArrayList();
            }
        }
    }
}
