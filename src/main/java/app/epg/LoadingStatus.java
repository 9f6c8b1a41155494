package app.epg;

/**
 * One progress step of the playlist load: the percentage done and the message shown with it.
 */
public final class LoadingStatus {
    public final int progress;
    public final String message;

    public LoadingStatus(int progress, String message) {
        this.progress = progress;
        this.message = message;
    }
}
