package app.epg

import android.app.TimePickerDialog
import android.widget.TimePicker
import java.util.Calendar

/**
 * Second step of the recording editor's date picker: the chosen hour and minute go into
 * [calendar] (seconds cleared), which is then handed to [onSelected].
 */
class TimeSetListener(
    private val calendar: Calendar,
    private val onSelected: (Calendar) -> Unit
) : TimePickerDialog.OnTimeSetListener {
    override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) {
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay)
        calendar.set(Calendar.MINUTE, minute)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        onSelected(calendar)
    }
}
