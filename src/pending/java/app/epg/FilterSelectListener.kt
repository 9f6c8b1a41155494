/*
 * Handles a selection in the program guide's filter list. Kind 0 chooses a date, and any other
 * kind chooses a filter. Choosing the index that was already selected changes nothing.
 * selectedIndex must be a valid index into items.
 */
package app.epg

import android.view.View
import android.widget.TextView
import com.albevo.wave_iptv.ProgramGuideFragment
import com.albevo.wave_iptv.R
import org.threeten.bp.LocalDate

class FilterSelectListener(
    val initialIndex: Int,
    val fragment: ProgramGuideFragment,
    val view: View,
    val items: List<FilterOption>,
    val kind: Int,
) : Function1<Int, Unit> {
    override fun invoke(selectedIndex: Int) {
        when (kind) {
            0 -> {
                if (selectedIndex != initialIndex) {
                    fragment.selectedDateIndex = selectedIndex
                    view.findViewById<TextView>(R.id.programguide_filter_title)
                        .text = items[selectedIndex].displayTitle
                    // refreshGuide(false) runs here, before selectedDate is updated and loadDate
                    // is called.
                    fragment.isDefaultDate = false
                    fragment.refreshGuide(false)
                    // The item's value must match fragment.dateFormatter, otherwise parsing
                    // throws.
                    val date = LocalDate.parse(items[selectedIndex].value, fragment.dateFormatter)
                    fragment.selectedDate = date
                    fragment.loadDate(date)
                }
            }
            else -> {
                if (selectedIndex != initialIndex) {
                    fragment.selectedFilterIndex = selectedIndex
                    view.findViewById<TextView>(R.id.programguide_filter_title)
                        .text = items[fragment.selectedFilterIndex].displayTitle
                    fragment.applyFilter(true)
                }
            }
        }
    }
}
