package androidx.media3.exoplayer.text

import android.os.Looper
import androidx.media3.exoplayer.Renderer

/**
 * The player's subtitle renderer with a user-set delay: it renders the text that was due
 * [setSubtitleOffsetUs] microseconds earlier (a negative offset shows subtitles sooner).
 * Everything else is the library's TextRenderer, which it wraps.
 */
class OffsetTextRenderer private constructor(private val inner: TextRenderer) : Renderer by inner {

    constructor(output: TextOutput, outputLooper: Looper) : this(TextRenderer(output, outputLooper))

    @Volatile
    private var offsetUs: Long = 0L

    fun setSubtitleOffsetUs(offsetUs: Long) {
        this.offsetUs = offsetUs
    }

    override fun render(positionUs: Long, elapsedRealtimeUs: Long) {
        inner.render(positionUs - offsetUs, elapsedRealtimeUs)
    }
}
