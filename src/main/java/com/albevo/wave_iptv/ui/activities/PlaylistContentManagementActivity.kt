/*
 * Shows the playlist content management screen by placing a PlaylistContentManagementFragment into
 * the activity's container.
 */
package com.albevo.wave_iptv.ui.activities

import android.os.Bundle
import androidx.fragment.app.commit
import com.albevo.wave_iptv.BaseActivity
import com.albevo.wave_iptv.PlaylistContentManagementFragment
import com.albevo.wave_iptv.R

class PlaylistContentManagementActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_playlist_content_management)

        // This runs only on a fresh start, because after recreation the fragment manager restores
        // the fragment and a second add would duplicate it.
        if (savedInstanceState == null) {
            supportFragmentManager.commit(allowStateLoss = true) {
                add(
                    R.id.playlistContentManagementFragmentContainer,
                    PlaylistContentManagementFragment(),
                    TAG_PLAYLIST_CONTENT_MANAGEMENT_FRAGMENT
                )
            }
        }
    }

    companion object {
        private const val TAG_PLAYLIST_CONTENT_MANAGEMENT_FRAGMENT = "playlist_content_management"
    }
}
