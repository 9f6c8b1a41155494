/*
 * Runnable that runs several unrelated UI and database jobs behind one taskKind switch. It uses
 * four untyped slots, and each kind defines what they mean. Kind 0 restores focus in the program
 * guide, 1 updates a favorite in FilmsActivity, 2 merges fetched metadata into ZalriRixFragment
 * cards, and 3 puts a preferences action behind a PIN check. The stats constructor's kind 5 remaps
 * channel ids after an EPG update. The id field plays a different role in each kind.
 */
package app.epg

import android.text.TextUtils
import android.util.Log
import app.content.ExternalMetadata
import app.zalririx.ChannelEntry
import app.playlist.update.EpgUpdateStats
import app.util.AppUtils
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EPGEntity
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.ZalriRixFragment
import com.albevo.wave_iptv.PreferencesFragment
import com.albevo.wave_iptv.ProgramGuideGridView
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.VideoPlayerActivity_TV
import com.albevo.wave_iptv.entity.GroupEntity
import java.io.Serializable

class UpdateTask private constructor(
    private val taskKind: Int,
    private val id: Long,
    private val primary: Any?,
    private val secondary: Any?,
    private val tertiary: Any?,
    private val extra: Any?,
) : Runnable {

    /**
     * Used only for kind 0.
     */
    internal constructor(focusRow: GridItemVisibleCheck, grid: ProgramGuideGridView, fragment: EpgFragment, state: EpgChannelReorderState, id: Long) :
        this(0, id, focusRow, grid, fragment, state)

    /**
     * This and the next public constructor differ only in where id sits in the argument list. Both
     * pass taskKind through unchanged.
     */
    constructor(primary: Any?, id: Long, secondary: Any?, tertiary: Any?, extra: Any?, taskKind: Int) :
        this(taskKind, id, primary, secondary, tertiary, extra)

    constructor(primary: Any?, secondary: Any?, id: Long, tertiary: Any?, extra: Serializable?, taskKind: Int) :
        this(taskKind, id, primary, secondary, tertiary, extra)

    constructor(stats: EpgUpdateStats, reparsedItems: Map<*, *>, channelIdsToRemap: HashSet<*>, id: Long, counter: IntArray) :
        this(5, id, stats, reparsedItems, channelIdsToRemap, counter)

    /**
     * Any kind other than 0 to 3 runs the remap loop. It skips entries with a null id, a name that
     * sanitizes to empty, or an id already in channelIdsToRemap, and adds each DAO count to
     * counter[0]; counts of 3 and 2 raise it by 5. A failure on one entry is logged and the loop
     * goes on to the next.
     */
    override fun run() {
        // Focus is only changed if the fragment still shows the expected program. The grid takes
        // focus when focusRow returns false.
        when (taskKind) { 0 -> { val expectedProgramId = id; val focusRow = primary as GridItemVisibleCheck; val grid = secondary as ProgramGuideGridView; val fragment = tertiary as EpgFragment; val state = extra as EpgChannelReorderState; if (EpgFragment.isSameProgramState(fragment, state, expectedProgramId)) { if (!focusRow()) { grid.requestFocus() } } }
        1 -> { val activity = primary as FilmsActivity; val view = secondary as GroupEntity; val filmsActivity = extra as String; val typeFilter = tertiary as String; activity.ensureFavorite( view, false, id, GroupSelectTask(activity, view, typeFilter, filmsActivity, 1), FilmsActivityTask(activity, 22) ) }
        // Returns early when the fragment is detached, extra is set, the metadata is missing or
        // empty, the request id is stale, or the current card no longer has the original tmdbId.
        // Otherwise every flatItems entry with that tmdbId is merged, so if two of three rows
        // match, both are replaced. The hero is redrawn when any row changed or the current card
        // matches.
        2 -> { (primary as ZalriRixFragment).let { fragment -> if (!fragment.isAdded || extra != null) return; val metadata = tertiary as ExternalMetadata? ?: return; if (!metadata.hasData() || id != fragment.loadRequestId) return; val original = secondary as ChannelEntry; val currentKey = fragment.currentCard?.tmdbId ?: return; if (TextUtils.isEmpty(currentKey) || currentKey != original.tmdbId) return; val merged = ChannelEntry(original.tmdbId, metadata.title, metadata.overview, metadata.releaseDate, metadata.rating ?: 0.0, metadata.posterPath, metadata.backdropPath, original.posterUrl, original.titleImage, original.available, original.missing, original.pendingCheck, original.type, original.items); val updated = ZalriRixFragment.mergeCards(original, merged); val key = original.tmdbId; var replaced = false; for (i2 in 0 until fragment.flatItems.size) { val item = fragment.flatItems[i2]; if (key == item.tmdbId) { fragment.flatItems[i2] = ZalriRixFragment.mergeCards(item, updated); replaced = true; } }; if (replaced || (fragment.currentCard?.tmdbId?.equals(key) == true)) { fragment.showHero(fragment.currentCard?.let { ZalriRixFragment.mergeCards(it, updated) } ?: updated, false) } } }
        // A non-positive id skips the dialog. Otherwise both success callbacks dismiss the dialog
        // before requirePinThen, and the cancel callback only runs onSkipped.
        3 -> { val rawInstanceId = secondary as ArrayList<Any?>; val preferencesFragment = primary as PreferencesFragment; val onVerified = tertiary as Runnable?; val onSkipped = extra as Runnable?; if (id <= 0L) { preferencesFragment.requirePinThen(rawInstanceId, true, onVerified, onSkipped) } else { app.dialog.GroupEntityCreator.showVerifyPinDialog( preferencesFragment.requireActivity(), id, preferencesFragment.getString(R.string.dialog_parental_verify_title), preferencesFragment.getString(R.string.dialog_profile_pin_change_verify_message), preferencesFragment.getString(R.string.dialog_parental_verify_button), { dismiss, _ -> dismiss.run(); preferencesFragment.requirePinThen(rawInstanceId, true, onVerified, onSkipped) }, { onSkipped?.run() }, { _, dismiss, _, _ -> dismiss.run(); preferencesFragment.requirePinThen(rawInstanceId, true, onVerified, onSkipped) } ) } }
        else -> { val stats = primary as EpgUpdateStats; val reparsedItems = secondary as Map<Int?, String?>; val channelIdsToRemap = tertiary as HashSet<Int>; val counter = extra as IntArray; for ((oldTvgId, rawName) in reparsedItems) { val sanitized = AppUtils.sanitizeName(rawName); if (oldTvgId == null || sanitized.isNullOrEmpty() || channelIdsToRemap.contains(oldTvgId)) continue; try { val matched = stats.database.chaineTVDao().countByKeyAndValue(sanitized, stats.playlistId, oldTvgId, id); if (matched > 0) { counter[0] += matched } } catch (e: Exception) { Log.w("UpdateServiceLogic", "[EPG][Logic] Impossible de remapper tvgId pour chaîne id=$oldTvgId", e) } } }
        }
    }
}
