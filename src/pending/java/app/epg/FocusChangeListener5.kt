package app.epg

import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.EditText
import app.history.FilmsHistoryAdapter
import app.theme.ThemeColors
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.FilmEntity
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import kotlin.jvm.internal.Ref

/** Shared focus listener; [kind] selects which screen or adapter it serves. */
class FocusChangeListener5(
    private val owner: Any?,
    private val target: Any?,
    private val extra: Any?,
    private val kind: Int
) : View.OnFocusChangeListener {
    /**
     * Each kind casts owner, target and extra to fixed types, so a listener built with the wrong
     * kind fails with a ClassCastException on first focus change.
     */
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        when (kind) {
            0 -> {
                val fragment = owner as EpgFragment
                val menuTexts = extra as List<*>
                // Any expand still waiting from an earlier focus loss is cancelled first, so only
                // the latest focus change can expand the menu.
                val pending = fragment.emojiCompat
                val handler = fragment.delayedUiHandler
                if (pending != null) handler.removeCallbacks(pending)
                fragment.emojiCompat = null
                if (fragment.activeTooltipController != null) {
                    // While a tooltip controller is active, menu items may not keep focus.
                    if (hasFocus && EpgFragment.isMenuClickableKey(view.id)) {
                        view.clearFocus()
                    }
                } else {
                    val staticMenu = fragment.view?.findViewById<ViewGroup>(R.id.static_menu)
                    // A blocked static menu means its items should not hold focus, so one that
                    // gets it drops it at once.
                    if (staticMenu != null && staticMenu.descendantFocusability == ViewGroup.FOCUS_BLOCK_DESCENDANTS) {
                        if (hasFocus && EpgFragment.isMenuClickableKey(view.id)) {
                            view.clearFocus()
                        }
                    } else {
                        val menuChains = target as View
                        val mainMenuHasFocus = menuChains.hasFocus()
                        // On the first page the channel list takes focus unless the main menu
                        // already holds it.
                        if (fragment.isFirstPage && !mainMenuHasFocus) {
                            fragment.requestChannelsFocus()
                            return
                        }
                        if (fragment.expandingMenu) return
                        val expand = androidx.emoji2.text.l_2(fragment, menuChains, menuTexts, 25)
                        // Gaining focus expands at once; losing it waits 50 ms, so a move to
                        // another menu item cancels the pending expand above instead of running
                        // it.
                        if (hasFocus) {
                            expand.run()
                        } else {
                            fragment.emojiCompat = expand
                            handler.postDelayed(expand, 50L)
                        }
                    }
                }
            }
            1 -> {
                val adapter = owner as SearchResultAdapter
                val holder = extra as MediaCardViewHolder
                if (hasFocus) {
                    holder.overlayView.visibility = View.VISIBLE
                    holder.titleView?.isSelected = true
                    // Clearing then reselecting on the next frame restarts the marquee for these
                    // texts.
                    holder.seasonView?.apply {
                        isSelected = false
                        post { isSelected = true }
                    }
                    holder.episodeView?.apply {
                        isSelected = false
                        post { isSelected = true }
                    }
                    holder.airDateView?.apply {
                        isSelected = false
                        post { isSelected = true }
                    }
                    holder.durationView?.isSelected = true
                    holder.posterView?.animate()?.scaleX(1.05f)?.scaleY(1.05f)?.setDuration(150)?.start()
                    val film = target as? FilmEntity
                    if (film != null) {
                        val key = adapter.keyOf(film)
                        if (adapter.enabled) {
                            val incomplete = SearchResultAdapter.isFilmIncomplete(film)
                            // A load is started only once per key: not while one is pending nor
                            // after it has loaded.
                            if (incomplete && !adapter.pendingKeys.contains(key) && !adapter.loadedKeys.contains(key)) {
                                Log.d("GlobalSearchAdapter", "Focus sur film incomplet (${film.name}), d\u00c3\u00a9clenchement chargement data.")
                                adapter.loadVodInfo(film, key)
                            }
                        }
                    }
                } else {
                    holder.overlayView.visibility = View.GONE
                    holder.titleView?.isSelected = false
                    holder.seasonView?.isSelected = false
                    holder.episodeView?.isSelected = false
                    holder.airDateView?.isSelected = false
                    holder.durationView?.isSelected = false
                    holder.posterView?.animate()?.scaleX(1.0f)?.scaleY(1.0f)?.setDuration(150)?.start()
                }
            }
            2 -> {
                val adapter = owner as ResponseCache
                val holder = target as GlobalSearchViewHolder
                holder.title.isSelected = hasFocus
                holder.focusOverlay.visibility = if (hasFocus) View.VISIBLE else View.GONE
                adapter.focusHandler.onFocusChanged(view, extra, hasFocus)
            }
            3 -> {
                val adapter = owner as FilmsHistoryAdapter
                val holder = target as ChannelViewHolder
                val position = holder.adapterPosition
                // -1 means the holder is no longer bound to a position, so nothing is animated or
                // reported.
                if (position == -1) return
                val context = adapter.context
                val cardView = holder.cardView
                val titleText = holder.titleView
                val focusListener = adapter.focusChangeListener
                if (hasFocus) {
                    cardView.animate().scaleX(1.1f).scaleY(1.1f).setDuration(200).setInterpolator(AccelerateDecelerateInterpolator()).start()
                    titleText.isSelected = true
                    titleText.setTextColor(ThemeColors.resolveColor(R.color.accent_color, context))
                    titleText.visibility = View.VISIBLE
                    // This only runs if the line above did not leave the text selected.
                    if (!titleText.isSelected) {
                        titleText.isSelected = false
                        titleText.post { titleText.isSelected = true }
                    }
                    if (focusListener != null) {
                        // With a clear button shown, row 0 is that button, so item indices are
                        // shifted down by one: position 3 maps to history item 2.
                        val hasClearBtn = adapter.showClearButton && adapter.historyItems.isNotEmpty()
                        val actualPos = if (hasClearBtn) position - 1 else position
                        if (actualPos in adapter.historyItems.indices) {
                            focusListener.onItemFocusChanged(actualPos, view, true)
                        }
                    }
                    // Only the latest focused item loads its thumbnail; an earlier pending load is
                    // cancelled, and the 100 ms delay skips items passed over quickly.
                    adapter.pendingLoad?.let { adapter.mainHandler.removeCallbacks(it) }
                    val item = extra as? app.history.FilmHistoryItem
                    val task = Runnable {
                        adapter.loadSerieThumbnailIfNeeded(holder, item)
                    }
                    adapter.pendingLoad = task
                    adapter.mainHandler.postDelayed(task, 100)
                } else {
                    cardView.animate().scaleX(1.0f).scaleY(1.0f).setDuration(200).setInterpolator(AccelerateDecelerateInterpolator()).start()
                    titleText.isSelected = false
                    titleText.setTextColor(ThemeColors.resolveColor(R.color.text_primary, context))
                    titleText.visibility = View.VISIBLE
                    if (focusListener != null) {
                        val hasClearBtn = adapter.showClearButton && adapter.historyItems.isNotEmpty()
                        val actualPos = if (hasClearBtn) position - 1 else position
                        if (actualPos in adapter.historyItems.indices) {
                            focusListener.onItemFocusChanged(actualPos, view, false)
                        }
                    }
                }
            }
            else -> {
                val activity = owner as CustomGroupManagementActivity
                @Suppress("UNCHECKED_CAST")
                val pendingHideRef = extra as Ref.ObjectRef<Runnable?>
                val searchView = activity.searchView
                searchView.isActivated = hasFocus
                val editText = target as EditText?
                if (hasFocus) {
                    // Search mode is ended 120 ms after focus loss, and only if focus has not
                    // returned by then.
                    editText?.isCursorVisible = false
                } else if (editText != null) {
                    pendingHideRef.element?.let { editText.removeCallbacks(it) }
                    val hide = Runnable {
                        GroupsSearchViewAccessor.finishSearchModeIfNotFocused(activity)
                    }
                    pendingHideRef.element = hide
                    editText.postDelayed(hide, 120)
                }
            }
        }
    }
}
