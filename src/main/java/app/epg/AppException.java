/*
 * Application error carrying a readable message, which is also passed to Exception, and a second
 * text kept as hint; the two getters return these stored fields.
 */
package app.epg;

/**
 * Exception applicative simple portant un message d'erreur lisible.
 */
public final class AppException extends Exception {

    public final String message;

    public final String hint;

    public AppException(String message, String message2) {
        super(message);
        this.message = message;
        this.hint = message2;
    }

    public final String getHint() {
        return this.hint;
    }

    public final String getMessageText() {
        return this.message;
    }
}
