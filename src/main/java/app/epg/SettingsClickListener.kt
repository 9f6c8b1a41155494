/*
 * Handles taps on preference rows in PreferencesFragment, with kind choosing the row. Most
 * branches first check premiumActive, and when it is false they call showMessage with that
 * feature's title instead of acting. Otherwise they check isAdded before touching the context or
 * the activity. The passing branches open a SettingsActivity sub-screen, build a choice or
 * selector dialog whose picks go to a handler built with the fragment and a number, launch
 * ThemeStudioActivity, or run the restore flow. That flow shows a loading dialog, posts a delayed
 * task and calls the subscription session before restoring.
 */
package app.epg

import android.content.Intent
import android.view.View
import android.widget.ProgressBar
import app.dialog.AlertBuilder
import app.dialog.DialogClickHandler
import app.enums.EnumHelper
import app.logging.DebugLogger
import ui.UiModeHelper
import app.session.SubscriptionManager
import app.theme.BaseThemeMode
import app.theme.ChoiceItem
import app.theme.Swatch
import app.theme.ThemeColors
import app.util.AppUtils
import com.albevo.wave_iptv.utils.UserTimeZoneManager as ServerTimeOffset
import app.util.TextSizeCache
import com.albevo.wave_iptv.PreferencesFragment
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.SettingsActivity
import com.albevo.wave_iptv.theme.ThemeStudioActivity
import obrafen.ui.DialogStyler
import java.time.Instant
import java.time.ZoneId

/**
 * kind values 0 to 11 pick a row; 7 and 8 share the language dialog, and any other value, negative
 * included, goes to the security branch.
 */
class SettingsClickListener(
        val fragment: PreferencesFragment,
        val kind: Int,
    ) : View.OnClickListener {

        override fun onClick(view: View) {
            when (kind) {
                0 -> {
                    if (!fragment.premiumActive) {
                        fragment.showMessage(fragment.getString(R.string.opensubtitles_feature_name))
                    } else if (fragment.isAdded) {
                        // requireActivity throws when the fragment is detached; the catch drops
                        // that, and a host that is not a SettingsActivity is ignored.
                        try {
                            val activity = fragment.requireActivity()
                            if (activity is SettingsActivity) {
                                activity.openOpenSubtitlesSettings()
                            }
                        } catch (e: Exception) {
                            // Ignore if activity is not available
                        }
                    }
                }
                1 -> {
                    // This row has no premium gate and only needs the fragment to be attached.
                    if (!fragment.isAdded) {
                        // Do nothing
                    } else {
                        try {
                            val activity = fragment.requireActivity()
                            if (activity is SettingsActivity) {
                                activity.openTextSizeSettings()
                            }
                        } catch (e: Exception) {
                            // Ignore if activity is not available
                        }
                    }
                }
                2 -> {
                    if (!fragment.premiumActive) {
                        fragment.showMessage(fragment.getString(R.string.prefs_text_font_title))
                    } else if (fragment.isAdded) {
                val context = fragment.requireContext()
                // currentSelection also decides the font used to draw the list below.
                val currentSelection = AppUtils.getUiFontId(context)
                // The font ids 0..9 that AppUtils stores (9 is the system font).
                val fontIds = IntArray(10) { it }
                val labels = arrayOfNulls<CharSequence>(fontIds.size)
                // checked stays 0 when the stored id matches none of the ids, so the first entry
                // is preselected.
                var checked = 0
                for (i in fontIds.indices) {
                    labels[i] = fragment.getString(DebugLogger.fontLabelRes(fontIds[i]))
                    if (fontIds[i] == currentSelection) {
                        checked = i
                    }
                }
                // labels and fontIds share indexes, so position i in the dialog stands for font id
                // fontIds[i]. requireNoNulls succeeds because the loop fills every slot.
                val dialog = fragment.showChoiceDialog(
                    R.string.prefs_text_font_title,
                    labels.requireNoNulls(),
                    checked,
                    DialogClickHandler(
                        fragment,
                        fontIds,
                        14
                    )
                )
                // When listView is null the font is not applied to the list.
                val listView = dialog.listView
                listView?.let {
                    TextSizeCache.applyFontToTree(currentSelection, it)
                }
                    }
                }
                3 -> {
                    if (!fragment.premiumActive) {
                        fragment.showMessage(fragment.getString(R.string.prefs_theme_choice_title))
                    } else if (fragment.isAdded && fragment.themeChoiceLayout != null) {
                val context = fragment.requireContext()
                val currentMode = UiModeHelper.getModeSelection(context).mode
                val items = ArrayList<ChoiceItem>()
                var checked = 0
                // index counts only modes that are listed, so checked is a position in items, not
                // in BaseThemeMode.values(). For example, if CUSTOM sat at position 1 and the
                // current mode at 2, checked would be 1.
                var index = 0
                val modes = BaseThemeMode.values()
                for (entry in modes) {
                    // CUSTOM is never listed; if it is the current mode, no item is marked
                    // selected and checked stays 0.
                    if (entry != BaseThemeMode.CUSTOM) {
                        val isSelected = currentMode == entry
                        if (isSelected) {
                            checked = index
                        }
                        items.add(
                            ChoiceItem(
                                entry.id,
                                fragment.getString(entry.labelRes),
                                ThemeColors.computeBlendedColor(context, entry),
                                isSelected
                            )
                        )
                        index++
                    }
                }
                fragment.showSelectorDialog(
                    R.string.prefs_theme_choice_title,
                    fragment.themeChoiceLayout!!,
                    items,
                    checked,
                    PreferenceChangeHandler(fragment, context, 0)
                )
                    }
                }
                4 -> {
                    if (!fragment.premiumActive) {
                        fragment.showMessage(fragment.getString(R.string.prefs_selector_choice_title))
                    } else if (fragment.isAdded && fragment.selectorChoiceLayout != null) {
                val context = fragment.requireContext()
                val selection = UiModeHelper.getSwatchSelection(context)
                // When the swatch selection follows, its own swatch is used; otherwise the primary
                // swatch from the theme settings decides which entry is marked.
                val currentSwatch = if (selection.isFollow) selection.swatch else UiModeHelper.getThemeSettings(context).primarySwatchId
                val items = ArrayList<ChoiceItem>()
                var checked = 0
                val swatches = Swatch.values()
                // Every swatch is listed here, so checked is the index in Swatch.values()
                // directly, and with no match it stays 0.
                for (i in swatches.indices) {
                    val swatch = swatches[i]
                    val isSelected = currentSwatch == swatch
                    if (isSelected) {
                        checked = i
                    }
                    items.add(
                        ChoiceItem(
                            swatch.id,
                            fragment.getString(swatch.labelRes),
                            swatch.color,
                            isSelected
                        )
                    )
                }
                fragment.showSelectorDialog(
                    R.string.prefs_selector_choice_title,
                    fragment.selectorChoiceLayout!!,
                    items,
                    checked,
                    PreferenceChangeHandler(fragment, context, 1)
                )
                    }
                }
                5 -> {
                    if (!fragment.premiumActive) {
                        fragment.showMessage(fragment.getString(R.string.prefs_theme_studio_title))
                    } else if (fragment.isAdded) {
                        try {
                            // Starts ThemeStudioActivity through the fragment's launcher; any
                            // exception from the launch is caught and ignored.
                            fragment.openMultipleLauncher.launch(
                                Intent(fragment.requireContext(), ThemeStudioActivity::class.java)
                            )
                        } catch (e: Exception) {
                        }
                    }
                }
                6 -> {
                    // restoreAction is built first so the direct path and the refresh callback
                    // both use the same task instance.
                    val restoreAction = PreferencesFragmentTask(fragment, 0)
                    if (!fragment.isAdded) {
                        return
                    }
                    // The fragment's own syncController is preferred and
                    // SubscriptionManager.getInstance is only the fallback. If both give null, a
                    // generic sync error toast ends the flow.
                    var session = fragment.syncController
                    if (session == null) {
                        session = SubscriptionManager.getInstance(fragment.requireContext())
                    }
                    if (session == null) {
                        AppUtils.makeToast(
                            fragment.requireContext(),
                            R.string.cloud_sync_error_generic,
                            0
                        ).show()
                        return
                    }
                    // When remote premium is already active the restore runs at once, with no
                    // spinner, delayed task or refresh.
                    if (session.isRemotePremiumActive) {
                        restoreAction.run()
                        return
                    }
                    // A loading dialog is shown only when none is showing now, but the delayed
                    // task and the refresh below run in either case.
                    if (fragment.isAdded && fragment.activeDialog?.isShowing != true) {
                val spinnerView = ProgressBar(fragment.requireContext()).apply {
                    isIndeterminate = true
                    // Converts 16 dp of padding to pixels; at density 2.0 that is 32 px, and toInt
                    // drops any fraction.
                    val padding = (16f * fragment.resources.displayMetrics.density).toInt()
                    setPadding(padding, padding, padding, padding)
                }
                // Being non-cancelable, back or an outside tap cannot close it. It is stored in
                // activeDialog, which the isShowing check above also reads.
                fragment.activeDialog = AlertBuilder(fragment.requireContext(),
                    R.style.CustomDialogTheme
                )
                    .setMessage(R.string.restore_loading_message)
                    .setView(spinnerView)
                    .setCancelable(false)
                    .create()
                DialogStyler.style(fragment.activeDialog, null)
                        fragment.activeDialog?.show()
                    }
                    fragment.pendingRunnable = PreferencesFragmentTask(fragment, 3)
                    // The task is stored in pendingRunnable so that same instance can be
                    // referenced later, then posted on mainHandler to run 8000 ms from now.
                    fragment.mainHandler.postDelayed(fragment.pendingRunnable!!, 8000L)
                    // The session call gets a PreferencesDismissTask built from the fragment, the
                    // session and restoreAction, so that task holds everything needed to finish
                    // the flow.
                    session.refreshRemotePremiumAndRun(
                        PreferencesDismissTask(fragment, session, restoreAction, 0)
                    )
                }
                7, 8 -> {
                    // Kinds 7 and 8 both open the language dialog with no premium or attachment
                    // check.
                    fragment.showLanguageDialog()
                }
                9 -> {
                    if (!fragment.premiumActive) {
                        fragment.showMessage(fragment.getString(R.string.prefs_timezone))
                    } else if (fragment.isAdded) {
                // The saved offset and follow flag set the dialog's starting state.
                val savedOffset = ServerTimeOffset.getProgramOffsetMinutes(fragment.requireContext())
                val followEpg = ServerTimeOffset.isFollowSystem(fragment.requireContext())
                val context = fragment.requireContext()
                // The device offset in whole minutes at the current instant, so daylight saving is
                // included; for example +5:30 is 19800 s / 60 = 330.
                val systemOffset = ZoneId.systemDefault().rules.getOffset(Instant.now()).totalSeconds / 60
                val settingsLabel = context.getString(
                    R.string.prefs_timezone_system_default_label,
                    ServerTimeOffset.formatOffsetLabel(context, systemOffset)
                )
                val title = context.getString(R.string.prefs_timezone_dialog_title)
                AppUtils.showTimeZoneDialog(
                    context,
                    title,
                    savedOffset,
                    followEpg,
                    systemOffset,
                    settingsLabel,
                    PreferenceChangeHandler2(fragment, 1)
                )
                    }
                }
                10 -> {
                    if (!fragment.premiumActive) {
                        fragment.showMessage(fragment.getString(R.string.prefs_catchup_offset))
                    } else if (fragment.isAdded) {
                // Catch-up has its own stored offset and follow flag, while the program offset
                // takes the place the device offset had in the dialog above.
                val current = AppUtils.getCatchupTimezoneOffset(fragment.requireContext())
                val followEpg = AppUtils.isCatchupTimezoneFollowEpg(fragment.requireContext())
                val source = ServerTimeOffset.getProgramOffsetMinutes(fragment.requireContext())
                val context = fragment.requireContext()
                val settingsLabel = context.getString(
                    R.string.prefs_catchup_offset_follow_epg,
                    ServerTimeOffset.formatOffsetLabel(context, ServerTimeOffset.getProgramOffsetMinutes(context))
                )
                val title = context.getString(R.string.prefs_catchup_offset)
                AppUtils.showTimeZoneDialog(
                    context,
                    title,
                    current,
                    followEpg,
                    source,
                    settingsLabel,
                    PreferenceChangeHandler2(fragment, 0)
                )
                    }
                }
                11 -> {
                    if (!fragment.premiumActive) {
                        fragment.showMessage(fragment.getString(R.string.prefs_static_menu_settings_title))
                    } else if (fragment.isAdded) {
                        try {
                            val activity = fragment.requireActivity()
                            if (activity is SettingsActivity) {
                                activity.openStaticMenuSettings()
                            }
                        } catch (e: Exception) {
                        }
                    }
                }
                else -> {
                    if (!fragment.premiumActive) {
                        fragment.showMessage(fragment.getString(R.string.prefs_security))
                    } else if (fragment.pendingProfiles.isEmpty()) {
                        AppUtils.makeToast(
                            fragment.requireContext(),
                            fragment.getString(R.string.prefs_security_no_profiles),
                            0
                        ).show()
                    } else {
                        // saveProfileLocks is given a PreferencesResultHandler built with the
                        // fragment.
                        fragment.saveProfileLocks(
                            PreferencesResultHandler(fragment, 3)
                        )
                    }
                }
            }
        }
    }
