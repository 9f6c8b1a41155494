package app.database2

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable

/**
 * The themed look of a guide cell, built once per theme and shared by all cells: each cell makes
 * its own background from [backgroundState].
 */
class ItemBackgroundCache(
    @JvmField val backgroundState: Drawable.ConstantState?,
    @JvmField val textColors: ColorStateList,
    @JvmField val progressTint: ColorStateList,
    @JvmField val progressBackgroundTint: ColorStateList
)
