/*
 * Checked exception that keeps its message in a field beside a second detail string.
 */
package app.epg;

public final class DetailedException extends Exception {
    public final String message;
    public final String detail;

    public DetailedException(String message, String detail) {
        super(message);
        this.message = message;
        this.detail = detail;
    }
}
