/*
 * Holds a raw, mutable HashMap of entries and nothing else.
 */
package app.remotesync;

import java.util.HashMap;

public final class SyncPayload {
    public HashMap entries;
}
