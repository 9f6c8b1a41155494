package app.epg

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.threeten.bp.LocalDate

/** The EPG grid reads a group's programmes for a day from EpgCache before going to the database. */
@RunWith(RobolectricTestRunner::class)
class EpgCacheTest {
    private fun schedule(id: Long) =
        ProgramGuideSchedule(id, 0L, 1L, OriginalTimes(0L, 1L), true, "p$id", null, null, "", false, null, null)

    @Test
    fun parsesCurrentAndLegacyKeysAndRejectsMalformedOnes() {
        val day = LocalDate.of(2025, 1, 12)
        assertEquals(CacheKey(7L, 3L, day, 60), EpgCache.parseKey("v2|7|3|2025-01-12|60"))
        assertEquals(CacheKey(7L, 3L, day, 0), EpgCache.parseKey("7|3|2025-01-12|0"))
        assertNull(EpgCache.parseKey("v3|7|3|2025-01-12|60"))
        assertNull(EpgCache.parseKey("v2|7|x|2025-01-12|60"))
        assertNull(EpgCache.parseKey("v2|7|3|12/01/2025|60"))
    }

    @Test
    fun storesFilledResultsAndDropsEmptyOnes() = runBlocking {
        val today = LocalDate.now()
        val data = mapOf("ch1" to listOf(schedule(1L)))
        EpgCache.refreshEntries(11L, 5L, today, 0, data)
        assertEquals(data, EpgCache.getCachedEpg(11L, 5L, today, 0))
        // Another offset is another entry.
        assertNull(EpgCache.getCachedEpg(11L, 5L, today, 30))

        // A result with only empty channel lists replaces nothing: it invalidates the key.
        EpgCache.refreshEntries(11L, 5L, today, 0, mapOf("ch1" to emptyList()))
        assertNull(EpgCache.getCachedEpg(11L, 5L, today, 0))
    }

    @Test
    fun expiresTodaysEntriesSoonerThanOtherDays() = runBlocking {
        val today = LocalDate.now()
        val yesterday = today.minusDays(1)
        val data = mapOf("ch1" to listOf(schedule(2L)))
        EpgCache.refreshEntries(12L, 5L, today, 0, data)
        EpgCache.refreshEntries(12L, 5L, yesterday, 0, data)
        // Both were fetched two hours ago: past the 100 minutes of today, within the hours of a past day.
        val twoHoursAgo = System.currentTimeMillis() - 2 * 60 * 60 * 1000L
        EpgCache.lastFetchTimes.replaceAll { key, time -> if (key.startsWith("v2|12|")) twoHoursAgo else time }
        assertNull(EpgCache.getCachedEpg(12L, 5L, today, 0))
        assertNotNull(EpgCache.getCachedEpg(12L, 5L, yesterday, 0))
        // The expired entry is gone from the cache, not only hidden.
        assertNull(EpgCache.epgCache.get("v2|12|5|$today|0"))
    }
}
