/*
 * Hosts the name rules editor. On first creation it turns intent extras and session values into a
 * rule context, seeds the activity-scoped view model with one default preset, and adds the editor
 * fragment. While observing the view model, it copies the context's ids. For a pending preview
 * request, it clears the request and stacks the preview fragment over the editor.
 */
package com.albevo.wave_iptv.ui.activities

import android.app.Application
import android.os.Bundle
import android.view.WindowManager
import androidx.fragment.app.commit
import androidx.lifecycle.ViewModelProvider
import com.albevo.wave_iptv.BaseActivity
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.namerules.NameRulesViewModel
import com.albevo.wave_iptv.ui.fragments.NameRulesEditorFragment
import app.namerules.ContentType
import app.namerules.NameRuleContext
import app.namerules.NameRuleCounts
import app.namerules.NameRulePreset
import app.namerules.PlaylistScope
import app.namerules.RuleTarget
import app.session.SessionManager
import java.util.UUID

class NameRulesManagementActivity : BaseActivity() {

    /**
     * ViewModelProvider(this) scopes it to this activity, so fragments using activityViewModels
     * share this instance.
     */
    lateinit var viewModel: NameRulesViewModel
    private lateinit var sessionManager: SessionManager

    private var playlistIdOverride: Long? = null
    private var groupIdOverride: Long? = null

    /**
     * The preview goes on the back stack and the editor does not. Back therefore first returns to
     * the editor, and it finishes the activity only once the stack is empty.
     */
    override fun onBackPressed() {
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
            return
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window?.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        setContentView(R.layout.activity_name_rules_management)

        sessionManager = SessionManager.getInstance(this)
        viewModel = ViewModelProvider(this)[NameRulesViewModel::class.java]
        viewModel.stateHolder.observe(this) { state ->
            playlistIdOverride = state.context.playlistId
            groupIdOverride = state.context.groupId
            // "See impacts" asked for the preview: it opens over the editor, once per request.
            if (state.pendingPreviewRequestId != null) {
                // The request is cleared before the transaction so that a later delivery of this
                // state cannot push a second preview.
                viewModel.stateLiveData.value = state.copy(pendingPreviewRequestId = null)
                supportFragmentManager.commit(allowStateLoss = true) {
                    replace(R.id.nameRulesFragmentContainer, com.albevo.wave_iptv.ui.fragments.NameRulesPreviewFragment())
                    addToBackStack(null)
                }
            }
        }

        val userId = sessionManager.getActiveUserId()
        val targetModeKey = intent.getStringExtra(EXTRA_TARGET_MODE)
        val contentTypeInitial = intent.getStringExtra(EXTRA_INITIAL_CONTENT_TYPE)
        val scopeInitial = intent.getStringExtra(EXTRA_INITIAL_SCOPE_KIND)
        // -1 marks no group, and the channel scope fallback below tests for it.
        val playlistInitial = intent.getLongExtra(EXTRA_INITIAL_PLAYLIST_ID, sessionManager.getActivePlaylistId())
        val groupInitial = intent.getLongExtra(EXTRA_INITIAL_GROUP_ID, -1L)

        // The view model survives recreation, so seeding runs only until its state is initialized,
        // and a rotation keeps the existing state.
        if (viewModel.stateLiveData.value?.isInitialized != true) {
            // A missing or unmatched target key falls back to CHANNELS. The content type is
            // matched ignoring case and falls back to LIVE.
            val targetMode = RuleTarget.entries.firstOrNull { it.key == targetModeKey } ?: RuleTarget.CHANNELS
            val contentType = ContentType.entries.firstOrNull { it.key.equals(contentTypeInitial, ignoreCase = true) }
                ?: ContentType.LIVE
            val defaultScope = if (targetMode == RuleTarget.GROUPS) {
                PlaylistScope.GROUP_CURRENT_PLAYLIST
            } else {
                PlaylistScope.CHANNEL_CURRENT_PLAYLIST
            }
            val requestedScope = PlaylistScope.entries.firstOrNull { it.key == scopeInitial } ?: defaultScope
            // Channel mode falls back from the current-group scope to the whole playlist when no
            // group id is given.
            val scope = if (targetMode == RuleTarget.CHANNELS && requestedScope == PlaylistScope.CHANNEL_CURRENT_GROUP && groupInitial == -1L) {
                PlaylistScope.CHANNEL_CURRENT_PLAYLIST
            } else {
                requestedScope
            }
            val context = NameRuleContext(targetMode, contentType, scope, userId, playlistInitial, groupInitial)
            val presetName = viewModel.getApplication<Application>().getString(R.string.name_rules_default_preset_name)
            val presetId = UUID.randomUUID().toString()
            val preset = NameRulePreset(presetId, presetName, emptyList(), true, true, true)
            // Positional arguments follow the order of NameRulesUiState's constructor properties,
            // so reordering that class changes what each value sets. The new preset is the only
            // entry, and its id is passed right after the list.
            viewModel.stateLiveData.value = viewModel.currentState().copy(
                true,
                context,
                listOf(preset),
                presetId,
                null,
                emptyList(),
                NameRuleCounts(),
                true,
                false,
                false
            )
        }

        // On recreation the fragment manager restores the editor, so adding it again would stack a
        // duplicate.
        if (savedInstanceState == null) {
            supportFragmentManager.commit(allowStateLoss = true) {
                add(R.id.nameRulesFragmentContainer, NameRulesEditorFragment(), TAG_NAME_RULES_FRAGMENT)
            }
        }
    }

    companion object {
        const val EXTRA_TARGET_MODE = "extra_target_mode"
        const val EXTRA_INITIAL_CONTENT_TYPE = "extra_initial_content_type"
        const val EXTRA_INITIAL_SCOPE_KIND = "extra_initial_scope_kind"
        const val EXTRA_INITIAL_PLAYLIST_ID = "extra_initial_playlist_id"
        const val EXTRA_INITIAL_GROUP_ID = "extra_initial_group_id"
        private const val TAG_NAME_RULES_FRAGMENT = "name_rules_editor"
    }
}
