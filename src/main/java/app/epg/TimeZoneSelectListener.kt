/*
 * One DialogInterface click listener serves two dialogs, and kind, set by the secondary
 * constructors, picks which. With kind 0 it handles an update-interval dialog for
 * PlaylistSettingsFragment: a checked preset row 0..3 applies those hours directly, and any other
 * row opens a numeric input prefilled with the current hours. With kind 1 it handles a zone-offset
 * list: it passes the picked offset to the callback and closes the dialog.
 */
package app.epg

import android.content.DialogInterface
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import app.util.ZoneOffsetEntry
import com.albevo.wave_iptv.PlaylistSettingsFragment
import com.albevo.wave_iptv.R
import obrafen.ui.DialogStyler
import kotlin.math.roundToInt

/**
 * target, payload and initial hold different types per kind, and the unchecked casts in onClick
 * must match the constructor that set kind.
 */
class TimeZoneSelectListener private constructor(
    private val kind: Int,
    private val target: Any,
    private val payload: Any,
    private val initial: Any
) : DialogInterface.OnClickListener {
    // Constructor for dialog listener
    constructor(fragment: PlaylistSettingsFragment, hours: IntArray, selectedIndex: Int) :
        this(kind = 0, target = fragment, payload = hours, initial = selectedIndex)

    // Constructor for list listener
    constructor(entries: ArrayList<ZoneOffsetEntry>, initialOffsetMinutes: Int, onOffsetPicked: (Int, Boolean) -> Unit) :
        this(kind = 1, target = entries, payload = onOffsetPicked, initial = initialOffsetMinutes)

    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (kind) {
            0 -> {
                val fragment = target as PlaylistSettingsFragment
                val currentHours = initial as Int
                
                // The checked row is read from the list view rather than from which; the cast
                // throws if the dialog is not an androidx AlertDialog.
                val listView = (dialog as AlertDialog).listView
                val checkedItem = listView.checkedItemPosition
                // Rows 0..3 index the presets array, so it needs at least four entries; for
                // example, checked row 2 applies presets[2] hours.
                if (checkedItem in 0..3) {
                    val presets = payload as IntArray
                    fragment.setUpdateIntervalHours(presets[checkedItem])
                    return
                }
                // Returns without doing anything if the fragment has no context.
                val ctx = fragment.context ?: return
                val input = EditText(ctx).apply {
                    inputType = android.text.InputType.TYPE_CLASS_NUMBER
                    setText(currentHours.toString())
                    setSelection(text.length)
                    hint = fragment.getString(R.string.ui_auto_update_interval_custom_hint)
                }
                val container = android.widget.FrameLayout(ctx).apply {
                    // Converts 24 dp to pixels; at a density of 2.0 this gives 48 px on each side.
                    val pad = (24 * ctx.resources.displayMetrics.density).roundToInt()
                    setPadding(pad, pad, pad, pad)
                    addView(input, android.widget.FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT))
                }
                val alert = AlertDialog.Builder(ctx, R.style.AlertDialogTheme)
                    .setTitle(fragment.getString(R.string.ui_auto_update_interval_custom_title))
                    .setView(container)
                    .setPositiveButton(fragment.getString(R.string.btn_ok), null)
                    .setNegativeButton(fragment.getString(R.string.btn_annuler), null)
                val dialog2 = alert.create()
                // Both buttons were given null listeners, and the handler installed before show()
                // receives the input field and context.
                DialogStyler.setupDialog(dialog2, DialogShowHandler(fragment, input, ctx, 2))
                dialog2.show()
            }
            else -> {
                val entries = target as ArrayList<ZoneOffsetEntry>
                val onOffsetPicked = payload as (Int, Boolean) -> Unit
                val initialOffsetMinutes = initial as Int
                // which indexes entries directly, so the rows in the list must be in the same
                // order as entries.
                val entry = entries[which]
                // For the system entry its own offset is ignored: initialOffsetMinutes is passed
                // along with isSystem true.
                val pickedOffset = if (entry.isSystem) initialOffsetMinutes else entry.offsetMinutes
                onOffsetPicked(pickedOffset, entry.isSystem)
                dialog?.dismiss()
            }
        }
    }
}
