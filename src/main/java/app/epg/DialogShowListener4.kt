/*
 * Finishes setting up a dialog when it is shown, with one listener class whose mode, fixed at
 * construction, picks what onShow does. Each branch casts the untyped owner and target to the
 * classes it expects, so a wrong pair throws ClassCastException only when the dialog appears. The
 * branches resize wide dialogs, recolor or restyle buttons, run an entry animation, move focus, or
 * post a follow-up task to a view's queue. Modes 8, 11 and 12 also forward the show event to
 * another OnShowListener, and the order of that call and the styling decides which changes that
 * listener sees.
 */
package app.epg

import android.app.AlertDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ScrollView
import android.widget.Switch

import androidx.recyclerview.widget.RecyclerView

import com.albevo.wave_iptv.ActorDetailsActivity
import com.albevo.wave_iptv.FilmDetailsActivity
import com.albevo.wave_iptv.GlobalSearchActivity
import com.albevo.wave_iptv.PlaylistGeneralFragment
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.SerieDetailsActivity
import com.albevo.wave_iptv.VideoPlayerActivity
import com.albevo.wave_iptv.onboarding.AppIntroActivity
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import com.albevo.wave_iptv.ui.activities.SubscriptionActivity

import app.dialog.AlertDialogConfig

import app.dialog.AppDialog

import obrafen.ui.DialogStyler

/**
 * owner and target hold different classes in each mode. Nullable casts such as as View? let those
 * modes accept null, while plain casts throw on null.
 */
internal class DialogShowListener4 private constructor(
    private val mode: Int,
    private val target: Any?,
    private val owner: Any?
) : DialogInterface.OnShowListener {
    /**
     * Stores the first view as target and the second as owner, which is the opposite order from
     * the Any? constructor below.
     */
    internal constructor(targetView: View, ownerView: View, i: Int) : this(i, targetView, ownerView)

    internal constructor(owner: Any?, target: Any?, i: Int) : this(i, target, owner)

    override fun onShow(alertDialog: DialogInterface) {
        when (mode) {
            0 -> {
                val activity = owner as ActorDetailsActivity
                activity.javaClass
                // Only AppDialog windows are resized. The width is 75% of the screen but at least
                // dialog_wide_width, then capped at the screen minus one margin per side. For
                // example, a 1920 px screen with 48 px margins gives max(minimum, 1440), capped at
                // 1824. -2 is WRAP_CONTENT, so the height follows the content.
                if (alertDialog is AppDialog && alertDialog.window != null) {
                    val displayMetrics = activity.resources.displayMetrics
                    val screenWidth = displayMetrics.widthPixels
                    val horizontalMarl = activity.resources.getDimensionPixelSize(R.dimen.wave_dialog_horizontal_margin)
                    val minDialogWidth = activity.resources.getDimensionPixelSize(R.dimen.dialog_wide_width)
                    val displayWidth = screenWidth - horizontalMarl * 2
                    var dialogWidth = Math.max(minDialogWidth, Math.round(screenWidth * 0.75f))
                    // If the two margins use up the whole screen, the cap is skipped. A
                    // non-positive width leaves the layout untouched.
                    if (displayWidth > 0) {
                        dialogWidth = Math.min(dialogWidth, displayWidth)
                    }
                    if (dialogWidth > 0) {
                        alertDialog.window!!.setLayout(dialogWidth, -2)
                    }
                }
                (target as View?)?.requestFocus()
            }

            1 -> {
                val activity = owner as FilmDetailsActivity
                activity.javaClass
                if (alertDialog is AppDialog && alertDialog.window != null) {
                    val displayMetrics = activity.resources.displayMetrics
                    val screenWidth = displayMetrics.widthPixels
                    val horizontalMarl = activity.resources.getDimensionPixelSize(R.dimen.wave_dialog_horizontal_margin)
                    val minDialogWidth = activity.resources.getDimensionPixelSize(R.dimen.dialog_wide_width)
                    val displayWidth = screenWidth - horizontalMarl * 2
                    var dialogWidth = Math.max(minDialogWidth, Math.round(screenWidth * 0.75f))
                    if (displayWidth > 0) {
                        dialogWidth = Math.min(dialogWidth, displayWidth)
                    }
                    if (dialogWidth > 0) {
                        alertDialog.window!!.setLayout(dialogWidth, -2)
                    }
                }
                (target as View?)?.requestFocus()
            }

            2 -> {
                val activity = owner as GlobalSearchActivity
                val list = target as RecyclerView
                // post puts UiTask with code 12 on the list's message queue, so it runs after this
                // callback returns rather than inside it.
                list.post(UiTask(
                    activity,
                    list,
                    12
                ))
            }

            3 -> {
                val fragment = owner as PlaylistGeneralFragment
                fragment.javaClass
                val dialog = target as TimePickerDialog
                // -1 and -2 are AlertDialog's positive and negative button ids. getButton can
                // return null, so each color is applied only when its button exists.
                val positiveButton = dialog.getButton(-1)
                val negativeButton = dialog.getButton(-2)
                positiveButton?.setTextColor(fragment.getThemeColor(R.color.Settings_accent_color))
                negativeButton?.setTextColor(fragment.getThemeColor(R.color.Settings_text_secondary))
            }

            4 -> {
                val view = target as View?
                if (view != null) {
                    // The view starts transparent, shrunk to 92% and 30 px lower, then animates
                    // back over 280 ms. The ScrollView owner takes focus whether or not there was
                    // a view to animate.
                    view.alpha = 0.0f
                    view.scaleX = 0.92f
                    view.scaleY = 0.92f
                    view.translationY = 30.0f
                    view.animate()
                        .alpha(1.0f)
                        .scaleX(1.0f)
                        .scaleY(1.0f)
                        .translationY(0.0f)
                        .setDuration(280L)
                        .start()
                }
                (owner as ScrollView?)?.requestFocus()
            }

            5 -> {
                val activity = owner as SerieDetailsActivity
                activity.javaClass
                // Same width rule as mode 0.
                if (alertDialog is AppDialog && alertDialog.window != null) {
                    val displayMetrics = activity.resources.displayMetrics
                    val screenWidth = displayMetrics.widthPixels
                    val horizontalMarl = activity.resources.getDimensionPixelSize(R.dimen.wave_dialog_horizontal_margin)
                    val minDialogWidth = activity.resources.getDimensionPixelSize(R.dimen.dialog_wide_width)
                    val displayWidth = screenWidth - horizontalMarl * 2
                    var dialogWidth = Math.max(minDialogWidth, Math.round(screenWidth * 0.75f))
                    if (displayWidth > 0) {
                        dialogWidth = Math.min(dialogWidth, displayWidth)
                    }
                    if (dialogWidth > 0) {
                        alertDialog.window!!.setLayout(dialogWidth, -2)
                    }
                }
                (target as View?)?.requestFocus()
            }

            6 -> {
                val activity = owner as VideoPlayerActivity
                activity.javaClass
                val list = target as RecyclerView
                // DispatchTask2 with code 21 runs on the list's queue after an 80 ms delay rather
                // than at once.
                list.postDelayed(DispatchTask2(activity, list, 21), 80L)
            }

            7 -> {
                // The target button is preferred and the Switch owner is the fallback. When both
                // are null, focus stays where it is.
                val button = target as View?
                if (button != null) {
                    button.requestFocus()
                } else {
                    (owner as Switch?)?.requestFocus()
                }
            }

            8 -> {
                val dialog = owner as AppDialog
                // The window is made transparent before the wrapped listener runs, so that
                // listener sees the cleared background. It receives the owner dialog, not the
                // callback's argument.
                dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
                (target as DialogInterface.OnShowListener?)?.onShow(dialog)
            }

            9 -> {
                val dialog = owner as AppDialog
                val activity = target as CustomGroupManagementActivity
                dialog.window?.setBackgroundDrawableResource(R.drawable.custom_group_dialog_background)
                activity.styleDialogButtons(dialog)
            }

            10 -> {
                val activity = owner as SubscriptionActivity
                // The task goes to fireRevokeDeviceButton's queue with the target dialog and code
                // 20, so it runs after this callback returns.
                activity.fireRevokeDeviceButton.post(TaskRunnable(
                    activity,
                    target as AppDialog,
                    20
                ))
            }

            11 -> {
                (owner as DialogInterface.OnShowListener?)?.onShow(alertDialog)
                DialogStyler.applyDialogStyle(target as Dialog, 0)
            }

            12 -> {
                val dialog = owner as AlertDialog
                // After the window is styled, the decor view gets 18 dp padding on the top and
                // sides and 24 dp at the bottom. At density 2 that is 36, 36, 36 and 48 px.
                // Clipping is then turned off and the content frame's background is made
                // transparent.
                DialogStyler.styleWindow(dialog.window, dialog.context)
                val dialogView = dialog.window?.decorView
                if (dialogView != null) {
                    val density = dialog.context.resources.displayMetrics.density
                    val contentPadding = Math.round(18.0f * density)
                    dialogView.setPadding(contentPadding, Math.round(18.0f * density), contentPadding, Math.round(density * 24.0f))
                    (dialogView as? ViewGroup)?.setClipToPadding(false)
                    dialogView.findViewById<View?>(android.R.id.content)?.setBackgroundColor(0)
                }
                // Each button that exists gets wrap_content size and 6 dp left and right margins,
                // and keeps its top and bottom margins. The ids -1, -2 and -3 are positive,
                // negative and neutral, and missing buttons are skipped.
                val buttonSpacing = Math.round(dialog.context.resources.displayMetrics.density * 6.0f)
                var buttonIndex = 0
                val buttonIds = intArrayOf(-1, -2, -3)
                while (buttonIndex < buttonIds.size) {
                    val button = dialog.getButton(buttonIds[buttonIndex])
                    if (button != null) {
                        DialogStyler.styleButton(button)
                        val lp = button.layoutParams
                        if (lp is ViewGroup.MarginLayoutParams) {
                            lp.width = -2
                            lp.height = -2
                            lp.setMargins(buttonSpacing, lp.topMargin, buttonSpacing, lp.bottomMargin)
                            button.layoutParams = lp
                        }
                    }
                    buttonIndex++
                }
                (target as DialogInterface.OnShowListener).onShow(dialog)
                DialogStyler.applyDialogStyle(dialog, 0)
            }

            // The owner must be an AlertDialogConfig and the target a non-null Button, which takes
            // focus.
            13 -> {
                (owner as AlertDialogConfig).javaClass
                (target as Button).requestFocus()
            }

            else -> {
                // Any mode not listed above: setFocusableRecursive is called with false on the
                // content root, then only the target button is made focusable again, in touch mode
                // too, and focused.
                val activity = owner as AppIntroActivity
                val decor = activity.findViewById<View?>(android.R.id.content)
                if (decor != null) {
                    AppIntroActivity.setFocusableRecursive(decor, false)
                }
                val button = target as Button
                button.isFocusable = true
                button.isFocusableInTouchMode = true
                button.requestFocus()
            }
        }
    }
}
