/*
 * Checked exception whose message is also kept as detail, next to a separate error key.
 */
package app.onboarding.tasks;

public final class ValidationException extends Exception {

    public final String errorKey;
    public final String detail;

    public ValidationException(String message, String errorKey) {
        super(message);
        this.detail = message;
        this.errorKey = errorKey;
    }
}
