/*
 * Runs one of several UI actions, chosen by kind, against a target cast to the type that branch
 * expects, with flag choosing between two outcomes. The secondary constructor builds kind 5 for a
 * loader view and a visibility flag. Kinds 4 to 7 and 9 cover the favorites result, hiding the
 * loader, the section switch, focus in the playlist list and startup routing; any other kind
 * treats the target as a FrameLayout whose label rows are shown. Kind 9 resolves its intent on the
 * calling thread and passes the result to the UI thread, while the view changes in the other
 * branches must run on the UI thread, as Android requires.
 */
package androidx.media3.exoplayer.audio

import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast
import androidx.fragment.app.Fragment
import app.epg.FavoritesPanelManager
import app.epg.PlaylistManagementTask
import app.epg.SplashRoutingTask
import app.util.AppUtils
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.ZalriRixFragment
import com.albevo.wave_iptv.PlaylistManagementActivity
import com.albevo.wave_iptv.ProgramGuideFragment
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.SplashActivity

class g_2(
    val kind: Int,
    val target: Any,
    val flag: Boolean,
) : Runnable {

    constructor(view: View, visible: Boolean) : this(kind = 5, target = view, flag = visible)

    override fun run() {
        when (kind) {
            4 -> {
                // Shows the result of clearing all favorites
                val manager = target as FavoritesPanelManager
                val activity = manager.activity
                // Nothing is shown once the activity is finishing or destroyed.
                if (activity.isFinishing() || activity.isDestroyed()) return
                // On success the panel is reloaded with -1; on failure only the error toast is
                // shown.
                if (flag) {
                    Toast.makeText(activity, activity.getString(R.string.toast_tous_les_favoris_ont), Toast.LENGTH_SHORT).show()
                    manager.loadPanelAsync(-1)
                } else {
                    Toast.makeText(activity, activity.getString(R.string.toast_erreur_lora_de_la_alt_placeholder_fix), Toast.LENGTH_SHORT).show()
                }
            }
            5 -> {
                val loader = target as View
                // A true flag leaves the loader as it is; only false hides it.
                if (!flag) {
                    loader.setVisibility(View.GONE)
                }
            }
            6 -> {
                // Switches the screen to the My Wave section
                val activity = target as FilmsActivity
                // The mode flags and indicators are reset before the overlay is shown, so
                // favorites and history state do not carry over.
                activity.selectionMode = true
                activity.saveLastScreen("zalririx")
                activity.updateGroupVisibility(false)
                activity.favoritesMode = false
                activity.fromFavorites = false

                activity.favorisIndicator?.setVisibility(View.GONE)
                activity.historyIndicator?.setVisibility(View.GONE)
                activity.contentView?.setVisibility(View.GONE)

                activity.setGridFocusable(false)

                activity.overlayContainer?.setVisibility(View.VISIBLE)
                if (activity.overlayContainer != null) {
                    val fm = activity.getSupportFragmentManager()
                    // The fragment is looked up by tag so repeated calls reuse it; it is placed in
                    // my_wave_container when it is new or not yet added, and an added one is left
                    // alone.
                    var zalririx: Fragment? = fm.findFragmentByTag("ZalriRixFragment")
                    if (zalririx == null) {
                        zalririx = ZalriRixFragment()
                        val tx = fm.beginTransaction()
                        tx.replace(R.id.my_wave_container, zalririx, "ZalriRixFragment")
                        tx.commit()
                    } else if (!zalririx.isAdded()) {
                        val tx = fm.beginTransaction()
                        tx.replace(R.id.my_wave_container, zalririx, "ZalriRixFragment")
                        tx.commit()
                    }
                }

                // Right focus from the back view points to the watch button only when that button
                // is found in the activity.
                if (activity.backView != null) {
                    val watch = activity.findViewById<View>(R.id.btnZalriRixHeroWatch)
                    if (watch != null) {
                        activity.backView.setNextFocusRightId(watch.id)
                    }
                }

                // flag decides only whether a layout update is scheduled.
                if (flag) {
                    activity.scheduleLayoutUpdate()
                }
            }
            7 -> {
                // Moves focus to the first usable button of the playlist list
                val activity = target as PlaylistManagementActivity
                val adapter = activity.adapter ?: return
                // With more than one item, btnSetActive is looked for at position 0; with one or
                // none, the footer add button is looked for there instead, and an empty list
                // yields no holder.
                if (adapter.getItemCount() > 1) {
                    val vh = activity.playlistRecyclerView.findViewHolderForAdapterPosition(0)
                    if (vh != null) {
                        val setActive = vh.itemView.findViewById<View>(R.id.btnSetActive)
                        if (setActive != null && setActive.isFocusable()) {
                            setActive.requestFocus()
                            return
                        }
                    }
                } else {
                    val vh = activity.playlistRecyclerView.findViewHolderForAdapterPosition(0)
                    if (vh != null) {
                        val addBtn = vh.itemView.findViewById<View>(R.id.btnAddPlaylistFooter)
                        if (addBtn != null && addBtn.isFocusable()) {
                            addBtn.requestFocus()
                            return
                        }
                    }
                }
                // This is reached when no button took focus: false posts PlaylistManagementTask to
                // the list, and true focuses the list itself.
                if (!flag) {
                    activity.playlistRecyclerView.post(PlaylistManagementTask(activity, 1))
                } else {
                    activity.playlistRecyclerView.requestFocus()
                }
            }
            9 -> {
                // Resolves the startup intent and continues routing on the UI thread
                val activity = target as SplashActivity
                var liveIntent: Intent? = null
                // Any failure while resolving the intent is logged and treated as no intent.
                try {
                    liveIntent = AppUtils.buildStartupIntent(activity.applicationContext)
                } catch (liveError: Exception) {
                    Log.e("SplashActivity", "Startup routing -> Live player resolution failed", liveError)
                    liveIntent = null
                }
                val noLiveIntent = liveIntent == null
                // noLiveIntent.let { flag } evaluates to flag, so the task receives whether the
                // intent is missing, the flag, and the intent.
                activity.runOnUiThread(SplashRoutingTask(activity, noLiveIntent, noLiveIntent.let { flag }, liveIntent))
            }
            else -> {
                // Shows the section label rows; the live row follows the flag
                val layout = target as FrameLayout
                // Each label's parent is shown, not the label itself; a missing label or a parent
                // that is not a View is skipped.
                val categoriesLabel = layout.findViewById<View>(R.id.tvCategoriesLabel)
                if (categoriesLabel != null && categoriesLabel.getParent() is View) {
                    (categoriesLabel.getParent() as View).setVisibility(View.VISIBLE)
                }
                val vodLabel = layout.findViewById<View>(R.id.tvVodLabel)
                if (vodLabel != null && vodLabel.getParent() is View) {
                    (vodLabel.getParent() as View).setVisibility(View.VISIBLE)
                }
                val seriesLabel = layout.findViewById<View>(R.id.tvSeriesLabel)
                if (seriesLabel != null && seriesLabel.getParent() is View) {
                    (seriesLabel.getParent() as View).setVisibility(View.VISIBLE)
                }
                // Only the live row depends on flag: true shows it, and false removes it with
                // GONE.
                val liveLabel = layout.findViewById<View>(R.id.tvLiveLabel)
                if (liveLabel != null && liveLabel.getParent() is View) {
                    (liveLabel.getParent() as View).setVisibility(if (flag) View.VISIBLE else View.GONE)
                }
            }
        }
    }
}
