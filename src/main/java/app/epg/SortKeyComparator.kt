/*
 * Compares items by a key chosen by mode, casting both to the type that mode expects, so a
 * mismatched mode throws ClassCastException.
 */
package app.epg

import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EPGEntity
import com.albevo.wave_iptv.entity.GroupEntity
import java.util.Locale

/** Comparateurs de tri, choisis par mode. */
class SortKeyComparator<T>(val mode: Int) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        return when (mode) {
            // Null start times compare as empty strings, so they sort first.
            0 -> compareValues((a as EPGEntity).startTime ?: "", (b as EPGEntity).startTime ?: "")
            1, 2, 3, 10, 11 -> compareValues((a as ProgramGuideSchedule).startsAtMillis, (b as ProgramGuideSchedule).startsAtMillis)
            4, 5, 7, 8 -> compareValues((a as GroupEntity).order, (b as GroupEntity).order)
            // The custom name wins over the original name, and case is ignored through the default
            // locale, so "b" sorts after "A" because "a" < "b".
            6, 9 -> compareValues(
                ((a as GroupEntity).customName ?: a.originalName ?: "").lowercase(Locale.getDefault()),
                ((b as GroupEntity).customName ?: b.originalName ?: "").lowercase(Locale.getDefault()),
            )
            // Blank display names fall back to name.
            12 -> compareValues(
                (a as ChaineTVEntity).getDisplayName()?.takeIf { it.isNotBlank() } ?: a.name ?: "",
                (b as ChaineTVEntity).getDisplayName()?.takeIf { it.isNotBlank() } ?: b.name ?: "",
            )
            else -> compareValues(
                (a as ChaineTVEntity).getDisplayName()?.takeIf { it.isNotBlank() } ?: a.name ?: "",
                (b as ChaineTVEntity).getDisplayName()?.takeIf { it.isNotBlank() } ?: b.name ?: "",
            )
        }
    }
}
