package m7

import androidx.appcompat.widget.SearchView
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity

/** Search box of the custom group screen: typing searches after a pause, submitting at once. */
class QueryTextListener(private val activity: CustomGroupManagementActivity) : SearchView.OnQueryTextListener {
    override fun onQueryTextChange(newText: String?): Boolean {
        activity.updateSearchQuery(newText ?: "", false)
        return true
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        activity.updateSearchQuery(query ?: "", true)
        // The keyboard closes but focus stays in the search field.
        activity.hideKeyboard(false, true, activity.searchView)
        return true
    }
}
