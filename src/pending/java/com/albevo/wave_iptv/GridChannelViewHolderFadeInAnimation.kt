/*
 * Builds a new fade-in animation on each invocation from the platform's stock resource, using the
 * adapter's context and a 300 ms duration.
 */
package com.albevo.wave_iptv

import android.view.animation.Animation
import android.view.animation.AnimationUtils

internal class GridChannelViewHolderFadeInAnimation(private val adapter: GridChannelAdapter) :
    () -> Animation {

    override fun invoke(): Animation {
        val fadeInAnimation = AnimationUtils.loadAnimation(
            adapter.context,
            android.R.anim.fade_in
        ).apply { duration = 300 }

        return fadeInAnimation
    }
}
