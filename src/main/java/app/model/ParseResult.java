package app.model;

/**
 * Result of validating a playlist URL (UrlValidationUtils.validateUrl): the normalised URL and
 * its kind (1 = Xtream player URL, 2 = plain playlist link) when valid, else the error message.
 * Callers read the URL as {@code value} or {@code url}, the message as {@code error} or
 * {@code errorMessage}, the kind as {@code format} or {@code type}.
 */
public final class ParseResult {
    public final String value;
    public final String url;
    public final String error;
    public final String errorMessage;
    public final int format;
    public final int type;
    public final boolean valid;

    public ParseResult(String value, String error, int type, boolean valid) {
        this.value = value;
        this.url = value;
        this.error = error;
        this.errorMessage = error;
        this.format = type;
        this.type = type;
        this.valid = valid;
    }

    public static ParseResult error(String message) {
        return new ParseResult(null, message, 0, false);
    }
}
