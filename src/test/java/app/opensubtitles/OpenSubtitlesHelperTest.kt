/*
 * Drives OpenSubtitlesHelper.fetchSubtitle with a fake SubtitleProvider that records every
 * language list it is asked to search. The tests check that no search happens when the feature is
 * disabled or no session is available. They also check that a preferred language replaces the
 * track languages, and how those track languages are reduced to a de-duplicated list of base
 * codes. The returned config takes its language from the fetched candidate.
 */
package app.opensubtitles

import android.content.Context
import android.net.Uri
import org.robolectric.RuntimeEnvironment
import app.data.OpenSubtitlesPreferences
import opensubtitles.MediaType
import opensubtitles.OpenSubtitleCandidate
import opensubtitles.OpenSubtitleFile
import opensubtitles.OpenSubtitlesLanguage
import opensubtitles.SubtitleProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The player's subtitle fetch: the switch, the session and the language order it searches with. */
@RunWith(RobolectricTestRunner::class)
class OpenSubtitlesHelperTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * Every instance reads the same "os_test" preferences file, so each test sets the enabled flag
     * explicitly before it fetches.
     */
    private class RecordingProvider(context: Context, val session: Boolean) : SubtitleProvider {
        override val preferences = OpenSubtitlesPreferences(context.getSharedPreferences("os_test", Context.MODE_PRIVATE))
        val searched = mutableListOf<List<String>>()
        override suspend fun setEnabled(enabled: Boolean) = preferences.setEnabled(enabled)
        // The constructor flag alone decides whether a session is reported, which lets one test
        // stand for a signed-out user.
        override suspend fun ensureValidSession() = session
        override suspend fun isConnected() = true
        override suspend fun getAvailableLanguages(forceRefresh: Boolean) = emptyList<OpenSubtitlesLanguage>()
        override suspend fun searchSubtitles(query: String, season: Int?, episode: Int?, languages: List<String>, type: MediaType): List<OpenSubtitleCandidate> {
            searched += languages
            // Returns one candidate per searched language, each with id 1, so the first candidate
            // carries the first language searched.
            return languages.map { OpenSubtitleCandidate(1L, it, null, null, null) }
        }
        override suspend fun fetchSubtitleFile(candidate: OpenSubtitleCandidate, contentId: String) =
            OpenSubtitleFile(Uri.parse("file:///tmp/$contentId.srt"), candidate.language, null, "application/x-subrip")
    }

    /**
     * Fetches for content "603" as a movie with no season or episode, passing the track languages
     * as a list that may hold nulls.
     */
    private fun fetch(provider: SubtitleProvider, vararg trackLanguages: String?) =
        OpenSubtitlesHelper.fetchSubtitle(context, provider, "603", MediaType.MOVIE, null, null, "m1", arrayListOf(*trackLanguages))

    @Test
    fun searchesOnlyWhenEnabledAndSignedIn() {
        val disabled = RecordingProvider(context, session = true)
        disabled.preferences.setEnabled(false)
        assertNull(fetch(disabled, "en"))
        assertTrue(disabled.searched.isEmpty())

        val signedOut = RecordingProvider(context, session = false)
        signedOut.preferences.setEnabled(true)
        assertNull(fetch(signedOut, "en"))
        assertTrue(signedOut.searched.isEmpty())
    }

    @Test
    fun preferredLanguageWinsOverTrackLanguagesWhichAreNormalised() {
        val provider = RecordingProvider(context, session = true)
        provider.preferences.setEnabled(true)
        provider.preferences.setPreferredLanguage(null)
        // Trace: "pt_BR" becomes "pt", "und" and null are dropped, "PT" becomes the duplicate "pt"
        // and is dropped, and "fr-CA" becomes "fr". The result is one search for ["pt", "fr"], and
        // "pt" is taken first.
        val config = fetch(provider, "pt_BR", "und", "PT", null, "fr-CA")
        assertEquals(listOf("pt", "fr"), provider.searched.single())
        assertEquals("pt", config!!.language)

        provider.preferences.setPreferredLanguage("de")
        // With "de" preferred, the track language "en" is left out and only "de" is searched.
        fetch(provider, "en")
        assertEquals(listOf("de"), provider.searched.last())
    }
}
