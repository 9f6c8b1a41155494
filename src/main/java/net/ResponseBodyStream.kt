package net

import java.io.FilterInputStream
import okhttp3.ResponseBody

/** The bytes of an HTTP response body; closing the stream closes the body and its connection. */
class ResponseBodyStream(private val body: ResponseBody) : FilterInputStream(body.byteStream()) {
    override fun close() {
        body.close()
    }
}
