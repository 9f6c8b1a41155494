/*
 * Handles clicks for many unrelated screens through one View.OnClickListener, choosing the branch
 * by the constructor's kind value. Each branch casts owner, first and second to the types it
 * expects, so whoever builds the listener must pass objects that match that kind; a mismatch
 * throws ClassCastException only when the view is clicked. Branches either forward the selection
 * to a screen callback or work on the screen's state directly: opening details, search results,
 * group film lists, program guide selector dialogs, remote key mapping rows, audio passthrough
 * toggles, buffer presets, durations, channels, group visibility and app choosers. Many branches
 * also dismiss a dialog passed in.
 */
package app.epg

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ResolveInfo
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.media3.exoplayer.audio.AudioCapabilities
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.async.callbacks.ContentCompletionHandler
import app.zalririx.ChannelEntry
import app.zalririx.WaveOrderItem
import app.dialog.AlertBuilder
import app.dialog.AppDialog
import app.remote.RemoteKeyAction
import app.remote.RemoteKeyBinding
import app.util.AppPreferences
import app.util.AppUtils
import app.util.PlayerOptionListener
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.ContentMoreInfoActivity
import com.albevo.wave_iptv.GlobalSearchActivity
import com.albevo.wave_iptv.ZalriRixFragment
import com.albevo.wave_iptv.ProgramGuideFragment
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.RemoteControlMappingFragment
import com.albevo.wave_iptv.VideoPlayerActivity
import com.albevo.wave_iptv.VideoPlayerActivity_TV
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wave_iptv.zalririx.ZalriRixSettingsFragment
import java.util.ArrayList
import java.util.concurrent.CompletableFuture

// Shared click handler; [kind] selects which screen handles the click and how the bound values are read.
class ButtonClickListener(
    val owner: Any?,
    val first: Any?,
    val second: Any?,
    val kind: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                // Kind 0 dismisses the dialog before deciding. An entry with an empty tmdbId goes
                // to handleEmptyEntry. Otherwise ValueSupplier runs on the activity's executor.
                val contentMoreInfoActivity = (owner as ContentMoreInfoActivity)
                (first as Dialog).dismiss()
                val entry = (second as ChannelEntry)
                if (TextUtils.isEmpty(entry.tmdbId)) {
                    contentMoreInfoActivity.handleEmptyEntry()
                }
                else {
                    val executor = contentMoreInfoActivity.executor
                    // whenComplete hands ContentCompletionHandler both the result and any
                    // exception, on whichever thread completes the future.
                    CompletableFuture.supplyAsync(
                        ValueSupplier(contentMoreInfoActivity, entry, 0),
                        executor
                    ).whenComplete(
                        ContentCompletionHandler(contentMoreInfoActivity, entry, 1)
                    )
                }
            }
            1 -> {
                val adapter = ((owner) as SearchResultAdapter)
                val holder = ((first) as GlobalSearchViewHolder)
                // The position is only used for logging and is RecyclerView.NO_POSITION (-1) when
                // the holder is no longer bound.
                var pos = holder.adapterPosition

                Log.d("GlobalSearchAdapter", "OnClickListener attachÃ© et appelÃ© pour position " + pos)

                // With a listener, the search activity receives the selected result. Without one,
                // the adapter opens it itself.
                val listener = adapter.listener
                if (listener != null) {
                    (listener as SearchResultListener).activity.onResultSelected(second)
                } else {
                    adapter.openResult(second)
                }
            }
            2 -> {
                // Kind 2 does nothing when the adapter has no listener.
                val listener = (owner as GroupAdapter2).listener
                if (listener != null) {
                    val groupId: Long = (first as GroupEntity).id
                    val groupName: String = second as String
                    when (listener.kind) {
                        2 -> {
                            val activity = listener.activity
                            activity.selectedGroupName = groupName
                            // The films list is cleared before GroupFilmsTask is queued, so it
                            // stays empty until that task delivers films for the group id.
                            activity.filmsAdapter.clear()
                            activity.executor.execute(GroupFilmsTask(activity, groupId, groupName, 0))
                        }
                        else -> {
                            val activity = listener.activity
                            activity.selectedGroupName = groupName
                            activity.filmsAdapter.clear()
                            activity.executor.execute(GroupFilmsTask(activity, groupId, groupName, 0))
                        }
                    }
                }
            }
            // The dialog flag is cleared before the dialog is dismissed and the entry is opened.
            3 -> {
                (owner as ZalriRixFragment).isDialogShowing = false
                (first as Dialog).dismiss()
                (owner as ZalriRixFragment).openEntry((second as ChannelEntry))
            }
            4 -> {
                // Kinds 4 and 5 build the same selector dialog, starting from the fragment's
                // current index. They differ in the option list, the stored index they read, the
                // title and the trailing 0/1 passed to FilterSelectListener.
                val fragment = owner as ProgramGuideFragment
                val dayFilterOptions = first as ArrayList<FilterOption>
                val selectedIndex = fragment.selectedDateIndex
                val context = view.context
                val title = fragment.getString(R.string.programguide_day_selector_title)
                // Labels keep the order of the options, so an index chosen in the dialog points
                // back into dayFilterOptions.
                val labels = dayFilterOptions.map { it.displayTitle }
                ProgramGuideFragment.showSelectorDialog(
                    context,
                    title,
                    labels,
                    selectedIndex,
                    view,
                    FilterSelectListener(selectedIndex, fragment, second as View, dayFilterOptions, 0)
                )
            }
            5 -> {
                val fragment = owner as ProgramGuideFragment
                val timeOfDayFilterOptions = first as List<FilterOption>
                val selectedIndex = fragment.selectedFilterIndex
                val context = view.context
                val title = fragment.getString(R.string.programguide_day_time_selector_title)
                val labels = timeOfDayFilterOptions.map { it.displayTitle }
                ProgramGuideFragment.showSelectorDialog(
                    context,
                    title,
                    labels,
                    selectedIndex,
                    view,
                    FilterSelectListener(selectedIndex, fragment, second as View, timeOfDayFilterOptions, 1)
                )
            }
            6 -> {
                // Kinds 6 to 8 each read the controller from a different holder type. They pass
                // it, along with the bound binding or action, to the matching
                // RemoteControlMappingFragment callback.
                val controller = (first as PlayerControlHolder).controller
                (owner as RemoteControlMappingFragment).onBindingRowClick(controller, second as RemoteKeyBinding)
            }
            7 -> {
                val controller = (first as TypedViewHolder).host
                (owner as RemoteControlMappingFragment).onBindingRemoveClick(controller, second as RemoteKeyBinding)
            }
            8 -> {
                val controller = (first as ViewRegistry).listener
                (owner as RemoteControlMappingFragment).onActionRowClick(controller, second as RemoteKeyAction)
            }
            9 -> {
                // Kind 9 acts only when the switch differs from the saved setting, or when
                // passthrough is on but earlier failed.
                val activity = (owner as VideoPlayerActivity)
                val aSwitch = (first as Switch).isChecked
                if (aSwitch != activity.passthroughEnabled) {
                    // Playback state is saved before any branch that may restart playback.
                    activity.savePlaybackState()
                    // Enabling is refused only when capabilities are known and passthrough is
                    // unsupported. With null audioCapabilities, enabling goes through to the else
                    // branch and restarts.
                    if (aSwitch && activity.audioCapabilities != null && !activity.passthroughSupported) {
                        Toast.makeText(
                            activity,
                            activity.getString(R.string.audio_passthrough_toggle_error),
                            1
                        ).show()
                        // The preference and the field are forced back to false, so the menu
                        // redraws with passthrough off.
                        AppPreferences.get(activity).setPassthroughEnabled(false)
                        activity.passthroughEnabled = false
                        activity.updateAudioMenu()
                    } else {
                        AppPreferences.get(activity).setPassthroughEnabled(aSwitch)
                        activity.passthroughEnabled = aSwitch
                        // The failure and fallback flags are reset before restartPlayback, so the
                        // new session does not carry the old failure state.
                        activity.passthroughFailed = false
                        activity.passthroughFallback = false
                        activity.updateAudioMenu()
                        Toast.makeText(
                            activity,
                            activity.getString(R.string.audio_passthrough_restart_notice),
                            0
                        ).show()
                        activity.restartPlayback("passthrough-toggle")
                    }
                } else if (aSwitch && activity.passthroughFailed) {
                    activity.passthroughFailed = false
                    activity.passthroughFallback = false
                    activity.restartPlayback("passthrough-retry")
                }
                (second as AppDialog).dismiss()
            }
            10 -> {
                val vod = (owner as VideoPlayerActivity)
                // The DispatchTask is built before the finishing check and is handed to the preset
                // adapter.
                val f8 = DispatchTask(owner, second as Array<String>, first as TextView, 28)
                // A finishing activity gets no dialog, but hideMenuOverlay still runs below.
                if (!vod.isFinishing()) {
                    val sharedPreferences = vod.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                    // The stored "vod" value is compared with the preset keys to preselect a row.
                    val secure_pref = AppUtils.getSecurePreference(sharedPreferences, "vod")
                    val layoutInflater = LayoutInflater.from(vod)
                    val dialogView = layoutInflater.inflate(R.layout.dialog_buffer_presets, null, false)
                    val dialog = AlertBuilder(vod, R.style.AlertDialogTheme).setView(dialogView)
                        .create()
                    val dialogTitle = dialogView.findViewById<TextView>(R.id.tvBufferDialogTitle)
                    val textView = dialogView.findViewById<TextView>(R.id.tvBufferDialogSubtitle)
                    val recyclerView = dialogView.findViewById<RecyclerView>(R.id.rvBufferPresets)
                    if (dialogTitle != null) {
                        dialogTitle.text = vod.getString(R.string.prefs_buffer_settings_vod_title)
                    }
                    if (textView != null) {
                        textView.text = vod.getString(R.string.prefs_buffer_settings_vod_desc)
                        textView.visibility = View.VISIBLE
                    }
                    // There are three presets, in the order auto, large, very_large. Only auto
                    // carries a badge string; the others pass null.
                    val presets = ArrayList<BufferPreset>()
                    presets.add(
                        BufferPreset(
                            "auto",
                            vod.getString(R.string.prefs_buffer_auto),
                            vod.getString(R.string.prefs_buffer_auto_subtitle),
                            vod.getString(R.string.prefs_timezone_recommended_badge)
                        )
                    )
                    presets.add(
                        BufferPreset(
                            "large",
                            vod.getString(R.string.prefs_buffer_large),
                            vod.getString(R.string.prefs_buffer_conservative_subtitle),
                            null as String?
                        )
                    )
                    presets.add(
                        BufferPreset(
                            "very_large",
                            vod.getString(R.string.prefs_buffer_very_large),
                            vod.getString(R.string.prefs_buffer_maximum_subtitle),
                            null as String?
                        )
                    )
                    // The selection defaults to 0 (auto) when the stored value matches no key, for
                    // example when it is null or unknown.
                    var index = 0
                    for (i2 in 0 until presets.size) {
                        if (TextUtils.equals(presets[i2].key, secure_pref)) {
                            index = i2
                            break
                        }
                    }
                    // A one-element array lets the adapter and the show listener read and update
                    // the same selected index.
                    val selectedIndex = intArrayOf(index)
                    recyclerView.layoutManager = LinearLayoutManager(vod)
                    recyclerView.adapter = OptionListAdapter(
                        vod,
                        presets,
                        selectedIndex,
                        secure_pref,
                        sharedPreferences,
                        first as TextView,
                        f8,
                        dialog,
                        0
                    )
                    // RecyclerShowListener receives the list and the shared selection once the
                    // dialog is shown.
                    dialog.setOnShowListener(
                        RecyclerShowListener(0, recyclerView, selectedIndex)
                    )
                    dialog.setOnDismissListener(
                        VideoPlayerDismissListener(
                            vod,
                            8
                        )
                    )
                    dialog.show()
                    // The window is sized after show(). The width is 85% of the display, for
                    // example 1920 px becomes 1632 px, and -2 is WRAP_CONTENT for the height.
                    val window = dialog.getWindow()
                    if (window != null) {
                        val displayMetrics = DisplayMetrics()
                        vod.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics)
                        window.setLayout(
                            (displayMetrics.widthPixels * 0.85f).toInt(),
                            -2
                        )
                    }
                }
                vod.hideMenuOverlay()
            }
            11 -> {
                val activity = (owner as VideoPlayerActivity_TV)
                val dialog = ((second) as AppDialog)
                val values = ((first) as LongArray)
                // Kind 11 clamps the first value. The pending durationRunnable is then removed and
                // durationPending is cleared, so no delayed apply runs after this immediate one.
                val chosen_item = VideoPlayerActivity_TV.clampDuration(values[0])
                activity.selectedDuration = chosen_item
                activity.handler.removeCallbacks(activity.durationRunnable)
                activity.durationPending = false
                activity.applyDuration(activity.selectedDuration)
                activity.hideMenu()
                dialog.dismiss()
            }
            12 -> {
                val activity = ((owner) as VideoPlayerActivity_TV)
                val dialog = ((second) as AppDialog)
                // Kind 12 asks for passthrough only when the switch differs from the saved
                // setting. Otherwise it just dismisses.
                val z = ((first) as Switch).isChecked
                if (z != activity.passthroughEnabled) {
                    // If support was already known to be missing, enabling only shows the error
                    // toast and changes nothing.
                    if (!activity.passthroughSupported && z) {
                        Toast.makeText(
                            activity,
                            activity.getString(R.string.audio_passthrough_toggle_error),
                            Toast.LENGTH_LONG
                        ).show()
                    } else {
                        try {
                            // Capabilities are re-queried before deciding. If the query fails, it
                            // is logged and the capabilities are set to null, which makes supports
                            // false.
                            activity.audioCapabilities = AudioCapabilities.getCapabilities(activity)
                        } catch (ex: Exception) {
                            Log.w(
                                "VideoPlayerActivity_TV",
                                "Impossible de rafraÃ®chir les capacitÃ©s audio avant changement de passthrough",
                                ex
                            )
                            activity.audioCapabilities = null
                        }
                        // supports is true when any entry in PASSTHROUGH_ENCODINGS is reported as
                        // supported.
                        var supports = false
                        if (activity.audioCapabilities != null) {
                            // An encoding whose check throws counts as unsupported; the search goes on.
                            supports = VideoPlayerActivity_TV.PASSTHROUGH_ENCODINGS.any { ei: Int ->
                                try {
                                    activity.audioCapabilities!!.supportsEncoding(ei)
                                } catch (ex2: Exception) {
                                    false
                                }
                            }
                        } else supports = false
                        activity.passthroughSupported = supports
                        // Unlike kind 9, null capabilities here block enabling. Turning the switch
                        // off always takes the else branch, which saves the setting and restarts
                        // playback.
                        if (z && !supports) {
                            AppUtils.makeTextToast(
                                activity,
                                activity.getString(R.string.audio_passthrough_toggle_error),
                                1
                            ).show()
                            AppPreferences.get(activity).setPassthroughEnabled(false)
                            activity.passthroughEnabled = false
                        } else {
                            AppPreferences.get(activity).setPassthroughEnabled(z)
                            activity.passthroughEnabled = z
                            activity.passthroughFailed = false
                            activity.passthroughFallback = false
                            AppUtils.makeTextToast(
                                activity,
                                activity.getString(R.string.audio_passthrough_restart_notice),
                                0
                            ).show()
                            activity.restartPlayback()
                        }
                    }
                }
                // The dialog is dismissed whichever branch ran.
                dialog.dismiss()
            }
            13 -> {
                // Kind 13 passes the label view and option strings to showOptionDialog on the TV
                // activity.
                val options = second as Array<String>
                VideoPlayerActivity_TV.showOptionDialog(owner as VideoPlayerActivity_TV, first as TextView, options)
            }
            14 -> {
                val adapter = (owner as MultiTypeAdapter)
                (first as Dialog).dismiss()
                // Kind 14 requires the adapter's owner to be a VideoPlayerActivity_TV. The dialog
                // is dismissed before the channel is played.
                val player = adapter.owner as VideoPlayerActivity_TV
                player.playChannel((second as ChaineTVEntity))
            }
            15 -> {
                // Kind 15 writes one visibility flag per group, keyed by group id. For example,
                // group 12 becomes "my_wave_custom_group_visible_12".
                val editor = (owner as ZalriRixSettingsFragment).preferences.edit()
                for (item in first as ArrayList<WaveOrderItem>) {
                    editor.putBoolean("my_wave_custom_group_visible_" + item.group.id, item.visible)
                }
                // apply() updates the in-memory preferences at once, so refreshGroups below
                // already sees the new flags.
                editor.apply()
                ((second as DialogInterface) as AppDialog).dismiss()
                (owner as ZalriRixSettingsFragment).refreshGroups()
            }
            // Kind 16 and the default branch read the dialog from the first slot of an array. That
            // slot may hold null, in which case ?. skips the dismiss.
            16 -> {
                (owner as PlayerOptionListener).onOptionSelected((first as ResolveInfo))
                (second as Array<AppDialog?>)[0]?.dismiss()
            }
            else -> {
                (owner as Activity).startActivity((first as Intent))
                (second as Array<AppDialog?>)[0]?.dismiss()
            }
        }
    }
}
