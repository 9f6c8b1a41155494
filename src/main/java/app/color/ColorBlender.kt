package app.color

import androidx.core.graphics.ColorUtils

/** Colour mixing for the themed cards: hands on to androidx [ColorUtils]. */
object ColorBlender {
    /** Mixes [ratio] of [to] into [from] (0 = [from], 1 = [to]), alpha included. */
    @JvmStatic fun blend(ratio: Float, from: Int, to: Int): Int =
        ColorUtils.blendARGB(from, to, ratio.coerceIn(0f, 1f))

    /** [color] with its alpha replaced by [alpha] (0-255). */
    @JvmStatic fun setAlpha(color: Int, alpha: Int): Int =
        ColorUtils.setAlphaComponent(color, alpha.coerceIn(0, 255))

    @JvmStatic fun withAlpha(color: Int, alpha: Int): Int = setAlpha(color, alpha)
}
