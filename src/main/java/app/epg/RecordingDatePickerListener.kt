/*
 * Chains a date pick into a time pick: the chosen day goes into a new Calendar, which a time
 * dialog then hands, via TimeSetListener, to onSelected.
 */
package app.epg

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.widget.DatePicker
import com.albevo.wave_iptv.TvRecordingEditorActivity
import java.util.Calendar

class RecordingDatePickerListener(
    private val activity: TvRecordingEditorActivity,
    private val calendar: Calendar,
    private val onSelected: (Calendar) -> Unit
) : DatePickerDialog.OnDateSetListener {

    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        Calendar.getInstance().apply {
            set(Calendar.YEAR, year)
            set(Calendar.MONTH, month)
            set(Calendar.DAY_OF_MONTH, dayOfMonth)
            // The new Calendar keeps the current clock time until a time is set; the passed
            // calendar is only read for the dialog's starting hour and minute.
            TimePickerDialog(
                activity,
                TimeSetListener(this, onSelected),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                android.text.format.DateFormat.is24HourFormat(activity)
            ).show()
        }
    }
}
