/*
 * Pairs a filter's display title with its value and default flag.
 */
package com.albevo.wave_iptv

data class FilterOption(val displayTitle: String, val value: String, val isDefaultValue: Boolean)
