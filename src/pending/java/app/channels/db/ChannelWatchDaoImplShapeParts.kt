/*
 * Collects twelve untyped slots and turns them into a ShapeModel. The slots are declared Any?, so
 * their roles come only from the casts in build(): the first four are the corner styles, the next
 * four the corner sizes and the last four the edges. Corners go top-left, top-right, bottom-right,
 * bottom-left, and edges go top, right, bottom, left. The constructor fills every slot with a
 * default and setDefaultRatio replaces the four sizes, so it must run before build() for its ratio
 * to reach the model.
 */
package app.channels.db

import android.database.Cursor
import app.recording.RecordingStatusChecks
import com.albevo.wave_iptv.AppDatabase_Impl
import com.albevo.wave_iptv.ChaineTVDao
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.dao.WatchHistoryDao
import com.albevo.wave_iptv.entity.WatchHistoryEntity
import app.epg.CachedItem
import app.epg.ChannelRecord2
import app.epg.EntityInsertAdapter
import app.epg.EntityWriteAdapter
import app.epg.NameIdPair
import app.epg.SqlStatementProvider
import app.epg.StateHolder2
import app.epg.TitleEntry
import app.database2.UserHistorySql
import history.WatchHistoryInsertAdapter
import history.WatchHistoryUpdateAdapter
import app.util.AppUtils
import storage.RoomStatement
import androidx.sqlite.db.SupportSQLiteQuery
import dbutil.CursorUtil
import corners.CornerStyle

/**
 * A Material shape-appearance builder fragment that the shrunk build merged into
 * [ChannelWatchDaoImpl] (no-argument constructor, corner sizing, build, corner style check). Nothing
 * in the app builds it, and its shape types exist nowhere, so this file stays out of the build
 * (see README).
 */
internal class ChannelWatchDaoImplShapeParts {
    @JvmField var database: Any? = null
    @JvmField var insertAdapter: Any? = null
    @JvmField var updateAdapter: Any? = null
    @JvmField var renameStatement: Any? = null
    /**
     * Top-left corner size; setDefaultRatio replaces this one and the next three together.
     */
    @JvmField var hiddenStatement: Any? = null
    @JvmField var groupHiddenStatement: Any? = null
    @JvmField var displayOrderStatement: Any? = null
    @JvmField var groupUpdateStatement: Any? = null
    /**
     * Top edge; setDefaultRatio leaves this one and the next three edges alone.
     */
    @JvmField var groupRefreshStatement: Any? = null
    @JvmField var clearStatement: Any? = null
    @JvmField var valueStatement: Any? = null
    @JvmField var replaceStatement: Any? = null

    /**
     * Every corner starts as a PlaylistSyncRecord, every size as FramerateLock(0.0f) and every
     * edge as SampleCache(0, 0), so calling build() without setDefaultRatio gives sizes of ratio
     * 0.
     */
    constructor() {
        this.database = PlaylistSyncRecord()
        this.insertAdapter = PlaylistSyncRecord()
        this.updateAdapter = PlaylistSyncRecord()
        this.renameStatement = PlaylistSyncRecord()
        this.hiddenStatement = FramerateLock(0.0f)
        this.groupHiddenStatement = FramerateLock(0.0f)
        this.displayOrderStatement = FramerateLock(0.0f)
        this.groupUpdateStatement = FramerateLock(0.0f)
        this.groupRefreshStatement = SampleCache(0, 0.toByte())
        this.clearStatement = SampleCache(0, 0.toByte())
        this.valueStatement = SampleCache(0, 0.toByte())
        this.replaceStatement = SampleCache(0, 0.toByte())
    }

    /**
     * Gives each of the four corner sizes its own FramerateLock with the same ratio; for example,
     * 0.5f leaves four separate FramerateLock(0.5f) objects.
     */
    fun setDefaultRatio(ratio: Float) {
        this.hiddenStatement = FramerateLock(ratio)
        this.groupHiddenStatement = FramerateLock(ratio)
        this.displayOrderStatement = FramerateLock(ratio)
        this.groupUpdateStatement = FramerateLock(ratio)
    }

    /**
     * Each call makes a new ShapeModel(0) that holds the builder's slot objects themselves, not
     * copies of them; a slot holding a value of another type makes its cast throw
     * ClassCastException.
     */
    fun build(): ShapeModel {
        val model = ShapeModel(0)
        model.topLeftCorner = database as CornerStyle?
        model.topRightCorner = insertAdapter as CornerStyle?
        model.bottomRightCorner = updateAdapter as CornerStyle?
        model.bottomLeftCorner = renameStatement as CornerStyle?
        model.topLeftCornerSize = hiddenStatement as CornerSizing?
        model.topRightCornerSize = groupHiddenStatement as CornerSizing?
        model.bottomRightCornerSize = displayOrderStatement as CornerSizing?
        model.bottomLeftCornerSize = groupUpdateStatement as CornerSizing?
        model.topEdge = groupRefreshStatement as SampleCache?
        model.rightEdge = clearStatement as SampleCache?
        model.bottomEdge = valueStatement as SampleCache?
        model.leftEdge = replaceStatement as SampleCache?
        return model
    }


    companion object {
        /**
         * A null style matches neither type check, so the method returns without doing anything.
         */
        @JvmStatic
        fun checkCornerStyle(style: CornerStyle?) {
            if (style is PlaylistSyncRecord) {
                style.javaClass
                return
            }
            if (style is SecondaryCornerStyle) {
                style.javaClass
            }
        }
    }
}
