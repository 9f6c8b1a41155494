package app.api;

import java.io.IOException;

/** The server (or a proxy in front of it) asked for proxy authentication (HTTP 407). */
public class ProxyAuthException extends IOException {
    public ProxyAuthException(String message) {
        super(message);
    }
}
