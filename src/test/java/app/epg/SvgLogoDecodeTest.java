/*
 * Checks that SvgStreamDecoder accepts an SVG stream and decodes it into a resource whose document
 * size comes from the markup's width and height attributes. A truncated document must make decode
 * throw an IOException rather than return a resource.
 */
package app.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.caverock.androidsvg.SVG;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** SVG channel logos are decoded into an SVG resource; a broken file fails the load. */
@RunWith(RobolectricTestRunner.class)
public class SvgLogoDecodeTest {

    /**
     * Each call builds a new stream from the UTF-8 bytes, so the handles check and each decode
     * start from the first byte.
     */
    private static ByteArrayInputStream stream(String s) {
        return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void decodesSvgAndRejectsBrokenDocument() throws IOException {
        SvgStreamDecoder decoder = new SvgStreamDecoder();
        String svg = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"40\" height=\"20\">"
                + "<rect width=\"40\" height=\"20\" fill=\"#2060c0\"/></svg>";
        assertTrue(decoder.handles(stream(svg), new Options()));
        // The requested 40 by 20 size matches the markup, and the asserts read the size back from
        // the parsed document itself.
        Resource<SVG> res = decoder.decode(stream(svg), 40, 20, new Options());
        assertEquals(40f, res.get().getDocumentWidth(), 0.01f);
        assertEquals(20f, res.get().getDocumentHeight(), 0.01f);
        try {
            // The input is only the opening of a tag, so parsing cannot complete.
            decoder.decode(stream("<svg"), 40, 20, new Options());
            fail("a broken SVG must fail the load");
        } catch (IOException expected) {
        }
    }
}
