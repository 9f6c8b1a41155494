/*
 * Runnable that decides which content group FilmsActivity should open first. It resolves the group
 * through the activity's DAOs, then posts the result with runOnUiThread. The constructor fields
 * are untyped, and their meaning depends on kind. Only kind 4 has behavior, built by the secondary
 * constructor: the activity is the target, rawType is the payload and the group key is extra. A
 * valid, visible group of the matching type goes to DispatchTask. In every other case,
 * FilmsUiAction is given the raw type instead.
 */
package app.epg

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.content.EpgChannelMatcher
import app.util.AppPreferences
import app.util.AppUtils
import app.util.BitmapCache
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.EpisodeEntity
import com.albevo.wave_iptv.FilmEntity
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.SerieEntity
import com.albevo.wave_iptv.VideoPlayerActivity
import com.albevo.wave_iptv.onboarding.AppIntroActivity
import java.util.function.Consumer
import java.util.concurrent.ExecutorService

class ContentLoadTask(
    val target: Any?,
    val userId: Long,
    val playlistId: Long,
    val payload: Any?,
    val extra: Any?,
    val kind: Int
) : Runnable {

    /**
     * Builds a kind 4 task: rawType becomes payload and groupKey becomes extra.
     */
    constructor(
        activity: FilmsActivity,
        rawType: String,
        userId: Long,
        groupKey: String,
        playlistId: Long
    ) : this(activity, userId, playlistId, rawType, groupKey, 4)


    override fun run() {
        when (kind) {
            4 -> {
                // These casts throw ClassCastException if the task was built with other argument
                // types for kind 4.
                val rawType = payload as String
                val activity = target as FilmsActivity
                // The converted type narrows the first two lookups only. The custom name lookup
                // ignores the type.
                val savedGroupId = FilmsActivity.toContentType(rawType)
                // Lookup order: original name of that type, then category id, then custom name; the
                // first hit wins.
                var selectedGroup = activity.groupDao
                    .findByOriginalName(userId, extra as String, savedGroupId)
                if (selectedGroup == null) {
                    selectedGroup = activity.groupDao
                        .findByCategoryAndType(userId, extra as String, savedGroupId)
                }
                if (selectedGroup == null) {
                    selectedGroup = activity.groupDao
                        .findByCustomName(userId, extra as String)
                }

                var selectedGroupValid = false
                if (selectedGroup != null) {
                    val groupType = selectedGroup.type
                    // "films" also accepts a VOD group and "series" a SERIE group. Otherwise the
                    // names must match ignoring case. For example, rawType "Films" with group type
                    // "vod" matches.
                    val typeMatches = "films".equals(rawType, true) && "VOD".equals(groupType, true) ||
                        "series".equals(rawType, true) && "SERIE".equals(groupType, true) ||
                        rawType.equals(groupType, true)
                    if (typeMatches) {
                        // The per-playlist visibility entry overrides the group's own flag. If the
                        // playlist has no entry for this id, the group's isVisible is used.
                        val isVisible = activity.groupVisibilityDao
                            .mapVisibility(playlistId)[selectedGroup.id]
                        selectedGroupValid = isVisible ?: selectedGroup.isVisible
                    }
                }

                if (selectedGroupValid) {
                    // Cannot throw, because selectedGroupValid only becomes true inside the
                    // non-null branch.
                    val safeSelectedGroup = selectedGroup!!
                    // The label is used only for the log line.
                    val groupLabel = safeSelectedGroup.customName ?: safeSelectedGroup.originalName
                    Log.d(
                        "FilmsActivity",
                        "loadInitialContent: chargement groupe explicite '$groupLabel' type=${safeSelectedGroup.type}"
                    )
                    // The section name derived from the group's type is passed to the UI task with
                    // mode 6.
                    val orderClause = FilmsActivity.toSectionName(safeSelectedGroup.type)
                    activity.runOnUiThread(DispatchTask(activity, safeSelectedGroup, orderClause, 6))
                } else {
                    Log.d(
                        "FilmsActivity",
                        "loadInitialContent: groupe invalide/invisible ou type non concordant, recherche premier groupe visible pour type=$rawType"
                    )
                    // Reached when no group was found, the type did not match, or visibility
                    // resolved to false.
                    activity.runOnUiThread(FilmsUiAction(activity, rawType, 2))
                }
            }

        }
    }
}
