package epg;

/** A playlist URL that failed validation: a short message for the user and the detail behind it. */
public final class M3uValidationException extends Exception {
    public final String message;
    public final String detail;

    public M3uValidationException(String message, String detail) {
        super(message + ": " + detail);
        this.message = message;
        this.detail = detail;
    }
}
