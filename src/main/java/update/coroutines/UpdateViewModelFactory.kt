/*
 * Factory that builds UpdateViewModel with the Application it was given and rejects any other
 * requested class.
 */
package update.coroutines

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.albevo.wave_iptv.update.viewmodel.UpdateViewModel

class UpdateViewModelFactory(private val application: Application) : ViewModelProvider.AndroidViewModelFactory(application) {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts a request for a supertype of UpdateViewModel, such as
        // ViewModel itself.
        if (modelClass.isAssignableFrom(UpdateViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return UpdateViewModel(application) as T
        }
        // Unsupported classes throw here rather than falling back to the parent factory.
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
