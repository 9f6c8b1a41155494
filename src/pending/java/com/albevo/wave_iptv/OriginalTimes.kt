/*
 * Pairs a start and an end TimePoint in one value.
 */
package com.albevo.wave_iptv

import ad.TimePoint

data class OriginalTimes(val start: TimePoint, val end: TimePoint)
