/*
 * Unchecked exception carrying only a message; anything catching IllegalStateException also
 * catches it.
 */
package app.errors;

public final class InvalidStateException extends IllegalStateException {
    public InvalidStateException(String message) {
        super(message);
    }
}
