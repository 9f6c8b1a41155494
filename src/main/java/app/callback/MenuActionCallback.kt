package app.callback

import android.content.Intent
import app.util.StateListener
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.FilmsActivity

/**
 * Premium gate answers for the guide's side menu; [kind] selects the entry.
 * 13: "My Wave TV" - access granted opens the films screen on its My Wave section; a refusal
 * leaves the guide as it is.
 */
class MenuActionCallback(@JvmField val target: Any?, @JvmField val kind: Int) : StateListener {

    override fun resume() {
        when (kind) {
            13 -> {
                val fragment = target as EpgFragment
                if (!fragment.isAdded) return
                val intent = Intent(fragment.requireContext(), FilmsActivity::class.java)
                intent.putExtra("openZalriRix", true)
                fragment.startActivity(intent)
            }
            else -> throw IllegalStateException("MenuActionCallback kind $kind")
        }
    }

    override fun pause() {}
}
