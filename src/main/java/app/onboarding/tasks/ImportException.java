package app.onboarding.tasks;

/**
 * Échec d'intégration portant un message utilisateur et un détail technique.
 */
public final class ImportException extends Exception {
    /**
     * Holds the same value that super passes, so getMessage and this field agree.
     */
    public final String message;
    public final String detail;

    public ImportException(String message, String detail) {
        super(message);
        this.message = message;
        this.detail = detail;
    }

    public final String getDetail() {
        return detail;
    }
}
