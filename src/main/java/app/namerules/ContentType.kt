package app.namerules

import androidx.annotation.StringRes
import com.albevo.wave_iptv.R

/**
 * The kind of content whose groups the name rules rename. [key] is the value of the
 * "extra_initial_content_type" extra and [code] the group type stored in the groups table.
 */
enum class ContentType(val key: String, @StringRes val labelRes: Int) {
    LIVE("LIVE", R.string.name_rules_content_live),
    VOD("VOD", R.string.name_rules_content_vod),
    SERIE("SERIE", R.string.name_rules_content_serie);

    val code: String get() = key
}
