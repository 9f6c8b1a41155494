/*
 * Wraps an HttpURLConnection's body so that one close of the stream also releases the connection.
 */
package app.api;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/** A connection's body stream that disconnects the connection when it is closed. */
public final class ConnectionInputStream extends FilterInputStream {
    private final HttpURLConnection connection;

    public ConnectionInputStream(HttpURLConnection connection, InputStream in) {
        super(in);
        this.connection = connection;
    }

    @Override
    public void close() throws IOException {
        try {
            super.close();
        } finally {
            // This runs in finally, so the connection is released even when closing the wrapped
            // stream throws.
            connection.disconnect();
        }
    }
}
