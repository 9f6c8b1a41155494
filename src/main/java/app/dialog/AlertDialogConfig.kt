package app.dialog

/**
 * What an alert shows: an icon, a title, a message and up to two buttons with the work each one
 * runs, and whether back or an outside touch cancels it. [DialogHelper.showAlert] shows it.
 */
class AlertDialogConfig {
    @JvmField var iconRes: Int = 0
    @JvmField var title: CharSequence? = null
    @JvmField var message: CharSequence? = null
    @JvmField var positiveText: CharSequence? = null
    @JvmField var positiveAction: Runnable? = null
    @JvmField var negativeText: CharSequence? = null
    @JvmField var negativeAction: Runnable? = null
    @JvmField var cancelable: Boolean = true
    /** Gets the position and item picked in a list alert. */
    @JvmField var choiceListener: dialog.AlertDialogListener? = null
}
