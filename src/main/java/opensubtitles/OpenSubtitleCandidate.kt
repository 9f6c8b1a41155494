/*
 * Immutable value pairing a numeric file id and a language with three nullable descriptive fields.
 */
package opensubtitles

data class OpenSubtitleCandidate(
    val fileId: Long,
    val language: String,
    val release: String?,
    val downloadCount: Int?,
    val fileName: String?
)
