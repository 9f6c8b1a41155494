package app.api;

import java.io.IOException;

/** An HTTP answer with an error status. */
public class HttpStatusException extends IOException {
    public final int statusCode;

    public HttpStatusException(int statusCode, String message) {
        super("HTTP " + statusCode + (message == null ? "" : " " + message));
        this.statusCode = statusCode;
    }
}
