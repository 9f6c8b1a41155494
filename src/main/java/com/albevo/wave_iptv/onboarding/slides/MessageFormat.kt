package com.albevo.wave_iptv.onboarding.slides

/** Drops [fromEnd] characters from the end and [fromStart] from the start of [value]. */
fun trimChars(fromEnd: Int, fromStart: Int, value: String): String =
    value.substring(fromStart, value.length - fromEnd)

/** A group's category id: [prefix] followed by the already normalised [safeId]. */
fun buildCategoryId(prefix: String, safeId: String): String = prefix + safeId
