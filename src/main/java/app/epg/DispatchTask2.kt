/*
 * Carries out one deferred job per run, chosen by the integer kind, with target and arg cast to
 * whatever types that kind expects. Callers build an instance and hand it to a Handler, View.post,
 * runOnUiThread or a background executor. Most kinds restore or move focus on TV-style screens,
 * some persist episode or series rows through Room DAOs, and others show a dialog, start
 * activities or refresh an adapter. Kinds 21 and 25 chain: kind 21 may post a new kind 25 instance
 * to the same RecyclerView. Nothing is shared between instances beyond the objects passed in.
 */
package app.epg

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import android.widget.ViewSwitcher
import androidx.activity.o_2
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.analytics.a_2
import androidx.media3.exoplayer.audio.b_2
import androidx.recyclerview.widget.RecyclerView
import app.api.EpisodeMetadataUpdate
import app.util.AppUtils
import app.util.ThreeTenZoneGuard
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpisodeEntity
import com.albevo.wave_iptv.FilmEntity
import com.albevo.wave_iptv.PlaylistSettingsFragment
import com.albevo.wave_iptv.PreferencesFragment
import com.albevo.wave_iptv.ProfileSelectionActivity
import com.albevo.wave_iptv.ProgramGuideFragment
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.SerieDetailsActivity
import com.albevo.wave_iptv.SerieEntity
import com.albevo.wave_iptv.SeriesSummaryScrollView
import com.albevo.wave_iptv.SettingsActivity
import com.albevo.wave_iptv.SplashActivity
import com.albevo.wave_iptv.TextSizeSettingsFragment
import com.albevo.wave_iptv.UpdateService
import com.albevo.wave_iptv.VideoPlayerActivity
import com.albevo.wave_iptv.VideoPlayerActivity_TV
import com.albevo.wave_iptv.entity.UserEntity
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager
import app.dialog.AlertBuilder
import app.dialog.AppDialog
import obrafen.ui.DialogStyler
import java.time.LocalDate
import java.time.ZoneId
import java.util.concurrent.CountDownLatch

// Runs one of several deferred UI or background tasks; [kind] selects which one.
class DispatchTask2(
    @JvmField val target: Any?,
    @JvmField val arg: Any?,
    @JvmField val kind: Int
) : Runnable {
    /**
     * Every branch casts target and arg without checks, so a caller that pairs the wrong objects
     * with a kind gets a ClassCastException. Kinds with no branch, such as 2, 4 or 9, do nothing.
     */
    override fun run() {
        val b = target
        val c = arg
        when (kind) {
            0 -> {
                val b = b as PlaylistSettingsFragment
                // Reading the playlists can throw; any exception is logged and an empty list is
                // posted instead, so the follow-up step always runs.
                val list = try {
                    b.multiAutoUpdatePlaylists
                } catch (e: Exception) {
                    Log.w("PlaylistSettings", "Erreur lors du chargement des playlists", e)
                    emptyList<Any>()
                }
                // The main-thread Handler is created lazily on first use and kept on the fragment
                // for later posts.
                if (b.mainHandler == null) {
                    b.mainHandler = Handler(Looper.getMainLooper())
                }
                // The list is handed back to the main thread as a DispatchTask of kind 18,
                // together with arg.
                b.mainHandler?.post(DispatchTask(b, c, list, 18))
            }
            1 -> {
                val b = b as PlaylistSettingsFragment
                // The dialog needs an attached fragment for requireContext and getString, so if
                // the fragment has gone no dialog is shown and pendingUpdateToast keeps its
                // value.
                if (b.activity != null && b.isAdded && !b.isDetached) {
                    val builder = AlertBuilder(b.requireContext(), R.style.AlertDialogTheme)
                        .setTitle(b.getString(R.string.dialog_mise_a_jour_programmee))
                        .setMessage(b.getString(R.string.dialog_mise_a_jour_programmee_pour) + " " + (c as String))
                        .setPositiveButton(b.getString(R.string.btn_ok), null)
                    val updateDialog: AppDialog = builder.create()
                    DialogStyler.applyStyle(updateDialog, null)
                    updateDialog.show()
                    // The flag is cleared only after the dialog is shown, so a detached fragment
                    // leaves it set for a later attempt.
                    b.pendingUpdateToast = false
                }
            }
            3 -> {
                val u = c as Uri
                val settingsFragment = b as PreferencesFragment
                try {
                    // Runs on the calling thread; each outcome reports back on the UI thread, with
                    // kind 1 after a successful restore and kind 2 after a failure.
                    AppUtils.restoreBackup(settingsFragment.requireContext().applicationContext, u)
                    // The fragment may have been removed while the restore ran, so requireActivity
                    // is only called while it is still added.
                    if (settingsFragment.isAdded) {
                        settingsFragment.requireActivity().runOnUiThread(
                            PreferencesFragmentTask(settingsFragment, 1)
                        )
                    }
                } catch (e: Exception) {
                    Log.e("PreferencesFragment", "Manual restore failed", e)
                    if (settingsFragment.isAdded) {
                        settingsFragment.requireActivity().runOnUiThread(
                            PreferencesFragmentTask(settingsFragment, 2)
                        )
                    }
                }
            }
            5 -> {
                val switcher = b as ViewSwitcher
                val f = c as ProgramGuideFragment
                // Resets the switcher to its resting position and full opacity before clearing the
                // animating flag, so the end callback sees the finished state.
                switcher.setTranslationY(0f)
                switcher.setAlpha(1f)
                f.isGridAnimating = false
                f.onGridAnimationEnd()
            }
            6 -> {
                val f = b as ProgramGuideFragment
                val i2 = c as Int
                // Returns null when the item at that adapter position is not laid out, in which
                // case focus goes to the whole grid.
                val vh = f.getProgramGrid().findViewHolderForAdapterPosition(i2)
                vh?.itemView?.requestFocus()
                // requestFocus can fail silently, so the result is confirmed with hasFocus before
                // giving up on the fallback.
                if (vh?.itemView?.hasFocus() == true) {
                    return
                }
                val msg = "JumpToLive: Impossible de donner le focus au ViewHolder à l'index $i2, focus sur la grille."
                Log.w(ProgramGuideFragment.TAG, msg)
                f.getProgramGrid().requestFocus()
            }
            7 -> {
                val b = b as SerieDetailsActivity
                Log.e(
                    "SerieDetailsActivity",
                    "setupStartResumeButton (runOnUiThread Fallback) - Erreur, bouton d\u00c3\u00a9sactiv\u00c3\u00a9."
                )
                val chaine = b.getString(R.string.text_erreur)
                val button = c as Button
                // Puts the button in an error state: the error text is shown and both click
                // listeners are removed, so it cannot start playback.
                button.text = chaine
                button.isEnabled = false
                button.setOnClickListener(null)
                button.setOnLongClickListener(null)
            }
            8 -> {
                val b = b as SerieDetailsActivity
                val task = c as SerieDetailsTask
                // The task runs once right away and once more after it is posted to the scroll
                // view, which happens after the current message.
                task.run()
                b.detailsScroll.post(task)
            }
            10 -> {
                val episodesToPersist = c as ArrayList<EpisodeEntity>
                val b = b as SerieDetailsActivity
                try {
                    for (episode in episodesToPersist) {
                        // A row counts as lacking an id when the field is null or -1; only those
                        // fields are filled from the activity before every row is written in one
                        // updateAll call.
                        if (episode.playlistId == null || episode.playlistId == -1L) {
                            episode.playlistId = b.userId
                        }
                        if (episode.channelId == null || episode.channelId == -1L) {
                            episode.channelId = b.playlistId
                        }
                    }
                    // A database failure is logged and dropped, so the in-memory episodes keep any
                    // filled-in ids even though nothing was saved.
                    b.database.episodeDao().updateAll(episodesToPersist)
                } catch (e: Exception) {
                    Log.w("SerieDetailsActivity", "persistEpisodeTmdbEnrichment: erreur update DB", e)
                }
            }
            11 -> {
                val serieToPersist = c as SerieEntity
                val b = b as SerieDetailsActivity
                try {
                    // Only the sentinel -1 is replaced; any other value, including 0, is kept
                    // before the update.
                    if (serieToPersist.createdAt == -1L) {
                        serieToPersist.createdAt = b.userId
                    }
                    if (serieToPersist.updatedAt == -1L) {
                        serieToPersist.updatedAt = b.playlistId
                    }
                    b.database.serieDao().updateSerie(serieToPersist)
                } catch (e: Exception) {
                    Log.w("SerieDetailsActivity", "persistSerieUpdate: erreur update DB", e)
                }
            }
            12 -> {
                SeriesSummaryScrollView.fillWithText(b as SeriesSummaryScrollView, c as TextView.BufferType)
            }
            13 -> {
                val m = c as RecyclerView
                val firstChild = SettingsActivity.findFocusableChild(m)
                // findFocusableChild may return the RecyclerView itself, and focusing that would
                // not move focus into a row, so that case is skipped.
                if (firstChild != null && firstChild !== m) {
                    firstChild.requestFocus()
                }
            }
            14 -> {
                val b = b as SettingsFocusListener
                val settingsActivity = b.activity
                // isNavPending is cleared on every exit path, so a destroyed or finishing activity
                // does not keep blocking later navigation.
                if (settingsActivity.isDestroyed) {
                    settingsActivity.isNavPending = false
                    return
                }
                if (settingsActivity.isFinishing) {
                    settingsActivity.isNavPending = false
                    return
                }
                val v = c as View
                v.requestFocus()
                Log.d("FadeMove", "Focus guard: restoring content focus after vertical navigation")
                settingsActivity.isNavPending = false
            }
            15 -> {
                val b = b as SplashActivity
                // getAndSet makes the callback run only once: the first call flips the flag from
                // false to true and runs it, while every later call sees true and returns.
                if (b.activationComplete.getAndSet(true)) {
                    Log.w("SplashActivity", "Navigation déjà déclenchée, ignore.")
                    return
                }
                val callback = c as Runnable
                callback.run()
            }
            16 -> {
                val b = b as SplashActivity
                val intents = c as Array<Intent>
                // A single intent goes through startActivity, and several go through
                // startActivities, which builds them as one back stack.
                if (intents.size == 1) {
                    b.startActivity(intents[0])
                } else {
                    b.startActivities(intents)
                }
                try {
                    // Passing 0 for both animations turns off the transition; it is called before
                    // and after finish so that neither the start nor the finish animates, and any
                    // exception is ignored.
                    b.overridePendingTransition(0, 0)
                } catch (_: Exception) {
                }
                b.finish()
                try {
                    b.overridePendingTransition(0, 0)
                } catch (_: Exception) {
                }
            }
            17 -> {
                val b = b as TextSizeSettingsFragment
                // A fragment that is no longer added must not touch its views, so the step is
                // skipped.
                if (!b.isAdded) {
                    return
                }

                val v = c as View
                val focused = v.findFocus()
                // Si rien n'a le focus (ou si le content panel lui-même a le focus par défaut), forcer sur le premier bouton visible
                if (focused == null || focused === v) {
                    // Candidates are checked in the order normal, small, large; the first that is
                    // shown and focusable wins, and otherwise xLargeLayout is used even if it is
                    // null or hidden.
                    val btn = when {
                        b.normalLayout?.let { it.isShown && it.isFocusable } == true -> b.normalLayout
                        b.smallLayout?.let { it.isShown && it.isFocusable } == true -> b.smallLayout
                        b.largeLayout?.let { it.isShown && it.isFocusable } == true -> b.largeLayout
                        else -> b.xLargeLayout
                    }
                    btn?.requestFocus()
                }
            }
            18 -> {
                val h = c as List<*>
                val listView = b as ListView
                listView.requestFocus()
                // Focus always goes to the list, but the first row is selected only when there is
                // data.
                if (h.isNotEmpty()) {
                    listView.setSelection(0)
                }
            }
            20 -> {
                (b as VideoPlayerActivity).startFilmFromIntent((c as FilmEntity).id)
            }
            21 -> {
                val rv = c as RecyclerView
                // Without a layout manager no child can be looked up, so the RecyclerView itself
                // takes focus.
                val layoutManager = rv.getLayoutManager()
                if (layoutManager == null) {
                    rv.requestFocus()
                    return
                }
                val child = layoutManager.findViewByPosition(0)
                if (child != null) {
                    child.requestFocus()
                } else {
                    // Position 0 is not laid out yet, so the lookup is retried after the next
                    // layout pass as kind 25, with the layout manager as target.
                    rv.post(DispatchTask2(layoutManager, rv, 25))
                }
            }
            22 -> {
                val b = b as VideoPlayerActivity
                val episodesToPersist = c as ArrayList<EpisodeEntity>
                try {
                    for (episode in episodesToPersist) {
                        if (episode.playlistId == null || episode.playlistId == -1L) {
                            episode.playlistId = b.userId
                        }
                        if (episode.channelId == null || episode.channelId == -1L) {
                            episode.channelId = b.playlistId
                        }
                    }
                    // Same id fill-in as kind 10, using this player activity's fields and DAO;
                    // failures are logged and ignored.
                    b.database.episodeDao().updateAll(episodesToPersist)
                } catch (e: Exception) {
                    Log.w("VideoPlayerActivity", "persistEpisodeTmdbEnrichment: erreur update DB", e)
                }
            }
            23 -> {
                val b = b as VideoPlayerActivity
                // Controller layouts may expose one combined play/pause button or separate play
                // and pause buttons, so the ids are tried in that order.
                var target = b.playerView.findViewById<View>(androidx.media3.ui.R.id.exo_play_pause)
                if (target == null) {
                    target = b.playerView.findViewById(androidx.media3.ui.R.id.exo_play)
                    if (target == null) {
                        target = b.playerView.findViewById(androidx.media3.ui.R.id.exo_pause)
                    }
                }
                // A hidden button cannot take focus, so focus falls back to the progress bar and
                // then to the view passed as arg.
                if (target != null && target.visibility == View.VISIBLE) {
                    Log.d("VideoPlayerActivity", "Focus défini sur le bouton play/pause")
                    target.requestFocus()
                    return
                }
                val progressBar = b.playerView.findViewById<View>(androidx.media3.ui.R.id.exo_progress)
                if (progressBar != null) {
                    progressBar.requestFocus()
                } else {
                    val fallbackTarget = c as View?
                    fallbackTarget?.requestFocus()
                }
            }
            25 -> {
                val m = b as RecyclerView.LayoutManager
                // Second attempt from kind 21: if position 0 is still missing, focus goes to the
                // RecyclerView rather than being retried again.
                val nested = m.findViewByPosition(0)
                if (nested != null) {
                    nested.requestFocus()
                } else {
                    val r = c as RecyclerView
                    r.requestFocus()
                }
            }
            26 -> {
                val b = b as VideoPlayerActivity
                if (b.relatedAdapter != null) {
                    // The adapter gets the new list along with the activity's current film; when
                    // the adapter is missing, the update is only logged.
                    b.relatedAdapter?.updateData(c as List<*>, b.film, null)
                } else {
                    Log.e("VideoPlayerActivity", "[RelatedContent] relatedContentAdapter est null lors de la mise à jour des films !")
                }
            }

        }
    }
}
