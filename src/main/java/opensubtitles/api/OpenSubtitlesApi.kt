/*
 * Declares the Retrofit endpoints for session, account info, subtitle search and download calls.
 * Each is a suspend function whose relative path resolves against the base URL of the Retrofit
 * instance that builds it. No header is set globally here, so every call takes its Api-Key and
 * User-Agent values as arguments. Every call except login also takes an Authorization value, which
 * is sent exactly as passed. When searchSubtitles gets a null season or episode, Retrofit leaves
 * that query parameter out of the URL.
 */
package opensubtitles.api

import com.albevo.wave_iptv.opensubtitles.data.remote.dto.opensubtitles.DownloadRequestDto
import com.albevo.wave_iptv.opensubtitles.data.remote.dto.opensubtitles.DownloadResponseDto
import com.albevo.wave_iptv.opensubtitles.data.remote.dto.opensubtitles.InfosResponseDto
import com.albevo.wave_iptv.opensubtitles.data.remote.dto.opensubtitles.LanguagesResponseDto
import com.albevo.wave_iptv.opensubtitles.data.remote.dto.opensubtitles.LoginRequestDto
import com.albevo.wave_iptv.opensubtitles.data.remote.dto.opensubtitles.LoginResponseDto
import com.albevo.wave_iptv.opensubtitles.data.remote.dto.opensubtitles.RefreshRequestDto
import com.albevo.wave_iptv.opensubtitles.data.remote.dto.opensubtitles.RefreshResponseDto
import com.albevo.wave_iptv.opensubtitles.data.remote.dto.opensubtitles.SubtitlesResponseDto
import com.albevo.wave_iptv.opensubtitles.data.remote.dto.opensubtitles.UserInfoResponseDto

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Internal, so only code in the same module can have Retrofit build an implementation; a non-2xx
 * reply makes these suspend calls throw instead of returning.
 */
internal interface OpenSubtitlesApi {

    // ── Auth ──────────────────────────────────────────────────────────────────

    @POST("login")
    suspend fun login(
        @Body body: LoginRequestDto,
        @Header("Api-Key") apiKey: String,
        @Header("User-Agent") userAgent: String,
    ): LoginResponseDto

    /**
     * Sends the refresh body together with the current Authorization header; the order of header
     * parameters does not change the request.
     */
    @POST("refresh")
    suspend fun refresh(
        @Body body: RefreshRequestDto,
        @Header("Api-Key") apiKey: String,
        @Header("User-Agent") userAgent: String,
        @Header("Authorization") bearer: String,
    ): RefreshResponseDto

    /**
     * Returns nothing, so any response body is discarded and only a failing status surfaces, as an
     * exception.
     */
    @POST("logout")
    suspend fun logout(
        @Header("Api-Key") apiKey: String,
        @Header("Authorization") bearer: String,
        @Header("User-Agent") userAgent: String,
    )

    /**
     * Targets the same logout path as logout, but with DELETE instead of POST.
     */
    @DELETE("logout")
    suspend fun deleteSession(
        @Header("Api-Key") apiKey: String,
        @Header("Authorization") bearer: String,
        @Header("User-Agent") userAgent: String,
    )

    // ── Info ──────────────────────────────────────────────────────────────────

    @GET("infos/user")
    suspend fun getUserInfo(
        @Header("Api-Key") apiKey: String,
        @Header("Authorization") bearer: String,
        @Header("User-Agent") userAgent: String,
    ): UserInfoResponseDto

    /**
     * Takes the same three headers as getUserInfo, on the broader infos path.
     */
    @GET("infos")
    suspend fun getInfos(
        @Header("Api-Key") apiKey: String,
        @Header("Authorization") bearer: String,
        @Header("User-Agent") userAgent: String,
    ): InfosResponseDto

    /**
     * Takes no query parameters; the reply is parsed into LanguagesResponseDto.
     */
    @GET("infos/languages")
    suspend fun getLanguages(
        @Header("Api-Key") apiKey: String,
        @Header("Authorization") bearer: String,
        @Header("User-Agent") userAgent: String,
    ): LanguagesResponseDto

    // ── Subtitles ─────────────────────────────────────────────────────────────

    @GET("subtitles")
    suspend fun searchSubtitles(
        @Header("Api-Key") apiKey: String,
        @Header("Authorization") bearer: String,
        @Header("User-Agent") userAgent: String,
        @Query("tmdb_id") tmdbId: String,
        @Query("type") type: String,
        @Query("season_number") season: Int?,
        @Query("episode_number") episode: Int?,
        @Query("languages") languages: String,
    ): SubtitlesResponseDto

    /**
     * The body carries the download parameters, while the three headers authenticate the call the
     * same way search does.
     */
    @POST("download")
    suspend fun download(
        @Header("Api-Key") apiKey: String,
        @Header("Authorization") bearer: String,
        @Header("User-Agent") userAgent: String,
        @Body body: DownloadRequestDto,
    ): DownloadResponseDto
}
