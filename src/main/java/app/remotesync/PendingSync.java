package app.remotesync;

import java.util.EnumSet;

/** A push waiting for one user and playlist: what changed and whether a full push is asked. */
public final class PendingSync {
    public final EnumSet<SyncType> sources = EnumSet.noneOf(SyncType.class);
    public boolean forceFull;
}
