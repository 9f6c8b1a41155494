/*
 * Copies a content key, trimming its type and uppercasing it in the root locale; content and
 * playlist ids are kept.
 */
package app.customgroups

import java.util.Locale

internal object GroupKeyNormalizer : (ContentKey) -> ContentKey {
    override fun invoke(key: ContentKey): ContentKey {
        val normalizedType = key.type.trim().uppercase(Locale.ROOT)
        return ContentKey(
            type = normalizedType,
            contentId = key.contentId,
            playlistId = key.playlistId,
        )
    }
}
