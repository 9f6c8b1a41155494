/*
 * Immutable pair of two strings, a language code and a name; data-class equality compares both.
 */
package opensubtitles

data class OpenSubtitlesLanguage(
    val code: String,
    val name: String
)
