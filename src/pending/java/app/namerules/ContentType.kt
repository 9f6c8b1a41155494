package app.namerules

import com.albevo.wave_iptv.R

/**
 * The content kind whose groups the name rules rename; key is the value of the screen's extra and
 * code the group type stored in the database.
 */
enum class ContentType(val key: String, val code: String, val labelRes: Int) {
    LIVE("LIVE", "LIVE", R.string.name_rules_content_live),
    VOD("VOD", "VOD", R.string.name_rules_content_vod),
    SERIE("SERIE", "SERIE", R.string.name_rules_content_serie)
}
