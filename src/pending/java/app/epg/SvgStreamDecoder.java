package app.epg;

import java.io.IOException;
import java.io.InputStream;

/**
 * Glide-style decoder that claims every stream and wraps the parsed SVG as a resource.
 */
public final class SvgStreamDecoder implements v4.l_2 {
    @Override
    public final boolean a(Object obj, v4.j options) {
        InputStream inputStream = (InputStream) obj;
        // Always returns true, so any stream given to this decoder is treated as SVG.
        return true;
    }

    @Override
    public final x4.w_2 b(Object obj, int width, int height, v4.j options) throws IOException {
        InputStream inputStream = (InputStream) obj;
        try {
            return new d5.c_2(new s5.l2().f(inputStream));
        } catch (s5.c2_2 e) {
            throw new IOException("Cannot load SVG from stream", e);
        }
    }
}
