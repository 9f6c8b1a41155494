package androidx.leanback.widget;

/**
 * Why a cloud-sync call failed (the shrunk name the sync screens use). Kinds: 1 invalid code,
 * 2 expired, 3 rate limited, 4 not allowed (no user or access code), 5 not premium, 6 network,
 * 7 anything else; the sync screens map kind - 1 to their messages.
 */
public final class t_2 {
    public static final int INVALID_CODE = 1;
    public static final int EXPIRED = 2;
    public static final int RATE_LIMITED = 3;
    public static final int PERMISSION = 4;
    public static final int NOT_PREMIUM = 5;
    public static final int NETWORK = 6;
    public static final int UNKNOWN = 7;

    /** Optional detail text; null unless given. */
    public final String a;
    /** The kind. */
    public final int b;

    public t_2(int kind, String message) {
        this.b = kind;
        this.a = message;
    }

    /** The kind alone (the second argument marks the message as left out). */
    public t_2(int kind, int defaults) {
        this(kind, null);
    }

    /** The error for a failure of no known kind. */
    public static t_2 c() {
        return new t_2(UNKNOWN, null);
    }

    @Override
    public String toString() {
        return "SyncError(kind=" + b + ", message=" + a + ")";
    }
}
