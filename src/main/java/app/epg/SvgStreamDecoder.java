/*
 * Glide decoder that parses an input stream into an SVG document with AndroidSVG and wraps it in a
 * SimpleResource.
 */
package app.epg;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;
import java.io.IOException;
import java.io.InputStream;

public final class SvgStreamDecoder implements ResourceDecoder<InputStream, SVG> {
    @Override
    public final boolean handles(InputStream obj, Options options) {
        InputStream inputStream = (InputStream) obj;
        // Claims every stream, so it is tried for any input it is registered for.
        return true;
    }

    @Override
    public final Resource<SVG> decode(InputStream obj, int width, int height, Options options) throws IOException {
        InputStream inputStream = (InputStream) obj;
        try {
            // The requested width and height are not used; a parse failure is rethrown as
            // IOException so Glide treats it as an ordinary decode error.
            return new SimpleResource<>(SVG.getFromInputStream(inputStream));
        } catch (SVGParseException e) {
            throw new IOException("Cannot load SVG from stream", e);
        }
    }
}
