/*
 * Percent-encodes one URI path segment with Uri.encode, callable as a plain function.
 */
package app.recording

import android.net.Uri

object UriSegmentEncoder : (String) -> String {
    override fun invoke(segment: String): String = Uri.encode(segment)
}
