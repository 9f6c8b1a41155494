/*
 * A text view that can ignore layout requests: while suppressLayout is true, requestLayout returns
 * without calling the base implementation.
 */
package com.albevo.wave_iptv.ui.views

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.textview.MaterialTextView

class ProgramGuideTitleTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : MaterialTextView(context, attrs, 0) {

    var suppressLayout = false

    override fun requestLayout() {
        if (!suppressLayout) {
            super.requestLayout()
        }
    }
}
