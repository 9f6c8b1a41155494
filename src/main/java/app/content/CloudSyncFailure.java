package app.content;

/**
 * Why a cloud-sync call failed (used by the sync screens). Kinds: 1 invalid code,
 * 2 expired, 3 rate limited, 4 not allowed (no user or access code), 5 not premium, 6 network,
 * 7 anything else; the sync screens map kind - 1 to their messages.
 */
public final class CloudSyncFailure {
    public static final int INVALID_CODE = 1;
    public static final int EXPIRED = 2;
    public static final int RATE_LIMITED = 3;
    public static final int PERMISSION = 4;
    public static final int NOT_PREMIUM = 5;
    public static final int NETWORK = 6;
    public static final int UNKNOWN = 7;

    /** Optional detail text; null unless given. */
    public final String message;
    /** The kind. */
    public final int kind;

    public CloudSyncFailure(int kind, String message) {
        this.kind = kind;
        this.message = message;
    }

    /** The kind alone (the second argument marks the message as left out). */
    public CloudSyncFailure(int kind, int defaults) {
        this(kind, null);
    }

    /** The error for a failure of no known kind. */
    public static CloudSyncFailure unknown() {
        return new CloudSyncFailure(UNKNOWN, null);
    }

    @Override
    public String toString() {
        return "SyncError(kind=" + kind + ", message=" + message + ")";
    }
}
