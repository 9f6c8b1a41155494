package com.albevo.wave_iptv.namerules

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.albevo.wave_iptv.AppDatabase
import kotlinx.coroutines.launch
import app.namerules.ChannelNameRules
import app.namerules.NameRuleCounts
import app.namerules.NameRulePreset
import app.namerules.NamePreviewCandidate
import app.namerules.NamePreviewRow
import app.namerules.NameRules
import app.namerules.NameRulesUiState
import java.util.Locale

class NameRulesViewModel(application: Application) : AndroidViewModel(application) {
    val repository = ChannelNameRules(application.applicationContext, AppDatabase.getInstance(application.applicationContext)!!)
    val stateLiveData = MutableLiveData(NameRulesUiState())
    val stateHolder: LiveData<NameRulesUiState> = stateLiveData
    var rules: List<NamePreviewCandidate> = emptyList()
    var excludedIds = linkedSetOf<String>()
    var requestCounter = 0

    fun currentState() = stateLiveData.value ?: NameRulesUiState()
    private val selectedRule: NameRulePreset? get() = currentState().presets.firstOrNull { it.id == currentState().selectedPresetId }

    fun startLoading(force: Boolean) {
        val current = currentState()
        // Without force, nothing reloads while the preview is up to date; a missing selected
        // preset also stops the load.
        if (!force && !current.isPreviewDirty) return
        val rule = selectedRule ?: return
        // Each request takes a fresh id; only the result whose id still matches requestCounter is
        // applied.
        val requestId = ++requestCounter
        stateLiveData.value = currentState().copy(isLoadingPreview = true, errorMessage = null)
        viewModelScope.launch {
            val loaded = repository.loadRules(current.context, rule)
            // A newer startLoading call bumps requestCounter, so an older load that finishes late
            // is dropped instead of overwriting the newer preview.
            if (requestId != requestCounter) return@launch
            rules = loaded
            // Earlier exclusions are kept for candidates that are still loaded, in load order; rows
            // count as applied while their keys are not in this set.
            excludedIds = loaded.map { it.stableKey }.filter { it in excludedIds }.toCollection(linkedSetOf())
            rebuildItems()
        }
    }

    fun rebuildItems() {
        val rule = selectedRule ?: return
        // How often each normalized new name occurs among the renames that will be applied
        val nameCounts = LinkedHashMap<String, Int>()
        for (candidate in rules) {
            val blank = rule.blockEmptyResults && candidate.nextName.isBlank()
            val excluded = excludedIds.contains(candidate.stableKey)
            // Only renames that will really be applied are counted, so excluded, unchanged or
            // blocked-blank rows never make others look duplicated.
            if (candidate.changed && !blank && !excluded) {
                val key = NameRules.collapseWhitespace(candidate.nextName).lowercase(Locale.ROOT)
                // Names that normalize to empty are not counted, so they are never flagged as
                // duplicates.
                if (key.isNotEmpty()) {
                    nameCounts[key] = (nameCounts[key] ?: 0) + 1
                }
            }
        }
        val rows = rules.map { candidate ->
            val blank = rule.blockEmptyResults && candidate.nextName.isBlank()
            val excluded = excludedIds.contains(candidate.stableKey)
            // A row is a duplicate when another applied rename has the same key, e.g. "News HD"
            // and "news hd" both give "news hd" (count 2), unless collapseWhitespace changes them, so
            // both rows are flagged.
            val duplicate = if (candidate.changed && !blank && !excluded) {
                val key = NameRules.collapseWhitespace(candidate.nextName).lowercase(Locale.ROOT)
                (nameCounts[key] ?: 0) > 1
            } else {
                false
            }
            NamePreviewRow(
                candidate.stableKey,
                candidate.stableIndex,
                candidate.playlistId,
                candidate.groupId,
                candidate.currentName,
                candidate.categoryName,
                candidate.nextName,
                candidate.sourceUrl,
                candidate.changed,
                excluded,
                blank,
                duplicate
            )
        }
        val base = currentState()
        val current = currentState()
        val preset = selectedRule
        // Keep the selected step if it still exists, otherwise fall back to the first one
        val stepId = if (preset != null) {
            val selected = current.selectedStepId
            if (selected != null && preset.steps.any { it.id == selected }) {
                selected
            } else {
                preset.steps.firstOrNull()?.id
            }
        } else {
            null
        }
        val counts = NameRuleCounts(
            rows.size,
            rows.count { it.changed && !it.excluded && !it.invalidEmpty },
            rows.count { !it.changed },
            rows.count { it.excluded },
            rows.count { it.invalidEmpty },
            rows.count { it.duplicate }
        )
        // Clears the dirty and loading flags so startLoading(false) skips reloading until the
        // rules change again.
        stateLiveData.value = base.copy(selectedStepId = stepId, previewRows = rows, summary = counts, isPreviewDirty = false, isLoadingPreview = false)
    }

    /**
     * The selected preset is replaced by its transformed version, and the preview is marked dirty so the next
     * load rebuilds it.
     */
    fun updateSelected(preferredStepId: String?, transform: (NameRulePreset) -> NameRulePreset) {
        val rule = selectedRule ?: return
        val changed = transform(rule)
        // Falls back to the first step when no preferred step is given, or null if the preset has
        // no steps.
        stateLiveData.value = currentState().copy(presets = currentState().presets.map { if (it.id == rule.id) changed else it }, selectedPresetId = changed.id, selectedStepId = preferredStepId ?: changed.steps.firstOrNull()?.id, isPreviewDirty = true, errorMessage = null)
    }

    fun setMessage(res: Int) {
        stateLiveData.value = currentState().copy(errorMessage = getApplication<Application>().getString(res))
    }

    // ---- app-settings: smart cleanup suggestions of the rule editor (NameRulesEditorFragment)

    /**
     * Builds the smart cleanup steps (common prefixes, suffixes, country tags, double spaces) for
     * the names of the current context off the main thread; [onLoaded] gets them, [onError] runs
     * when the names cannot be read. The job is returned so the editor can cancel it.
     */
    fun loadSmartCleanupSuggestions(
        onLoaded: (List<app.namerules.NameRuleStep>) -> Unit,
        onError: () -> Unit,
    ): kotlinx.coroutines.Job = viewModelScope.launch {
        val steps = try {
            kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
                app.namerules.SmartRuleLabelsBuilder(repository, currentState().context).build()
            }
        } catch (e: kotlinx.coroutines.CancellationException) {
            throw e
        } catch (e: Exception) {
            android.util.Log.w("NameRulesViewModel", "smart cleanup suggestions failed", e)
            null
        }
        if (steps == null) onError() else onLoaded(steps)
    }

    /**
     * Writes the preview's renames (the preview screen's apply button): the busy state is
     * published first, then ApplyNameRulesJob runs; a second press while it runs does nothing.
     */
    fun apply() {
        val current = currentState()
        if (current.isApplying) return
        stateLiveData.value = current.copy(isApplying = true)
        viewModelScope.launch { app.namerules.ApplyNameRulesJob(this@NameRulesViewModel, current).run() }
    }
}
