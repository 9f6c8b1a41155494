/*
 * Pairs an optional hex colour string with a resource id for its label.
 */
package app.customgroups

data class ColorOption(val hex: String?, val labelRes: Int)
