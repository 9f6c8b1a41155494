package app.async.callbacks;

/** The cloud-sync screen's sign-in state: who the device acts for, or why sign-in failed. */
public final class SignInState {
    public static final int SIGNED_OUT = 1;
    public static final int SIGNING_IN = 2;
    public static final int SIGNED_IN = 3;
    /** No Firebase user, but a stored access code stands for the owner. */
    public static final int ACCESS_CODE = 4;
    public static final int ERROR = 5;

    public final int kind;
    /** The user's uid when signed in, or the error message; else null. */
    public final String detail;

    public SignInState(int kind, String detail) {
        this.kind = kind;
        this.detail = detail;
    }

    @Override
    public String toString() {
        return "SignInState(kind=" + kind + ", detail=" + detail + ")";
    }
}
