package app.content

import com.albevo.wave_iptv.entity.CustomGroupEntryEntity

// Mode 0 extracts an entry's content id; other modes map any value to a SQL "?" placeholder.
class ContentIdMapper private constructor(private val mode: Int) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? {
        return when (mode) {
            // Throws if mode 0 gets anything but a CustomGroupEntryEntity.
            0 -> (value as CustomGroupEntryEntity).contentId
            else -> "?"
        }
    }

    companion object {
        /**
         * Shared instances so callers reuse one mapper per mode; modes 1 and 2 behave the same,
         * both returning "?".
         */
        val CONTENT_ID_MAPPER = ContentIdMapper(0)
        val PLACEHOLDER_MAPPER = ContentIdMapper(1)
        val SQL_PLACEHOLDER_MAPPER = ContentIdMapper(2)
    }
}
