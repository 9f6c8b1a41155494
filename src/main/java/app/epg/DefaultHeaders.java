package app.epg;

import java.util.HashMap;

/**
 * Request headers the VOD player adds to its HTTPS stream requests (besides the user agent): any
 * content type, no compression of the media bytes, and a kept-alive connection for the segment
 * requests that follow.
 */
public final class DefaultHeaders extends HashMap<String, String> {
    public DefaultHeaders() {
        put("Accept", "*/*");
        put("Accept-Encoding", "identity");
        put("Connection", "keep-alive");
    }
}
