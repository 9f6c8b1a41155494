package app.remotesync;

/**
 * String helpers of the remote sync package.
 */
public final class ItemKeyHandler {
    private ItemKeyHandler() {
    }

    /** Joins the parts in order, for example a function endpoint from host pieces and a name. */
    public static String concat(String first, String second, String third, String fourth) {
        return first + second + third + fourth;
    }
}
