package app.namerules


/**
 * État global encapsulant les métadonnées de l'interface utilisateur,
 * l'aperçu des éléments modifiables et les banderoles d'erreur.
 */
data class NameRulesUiState(
    val isInitialized: Boolean = false,
    val context: NameRuleContext = NameRuleContext(
        targetMode = RuleTarget.CHANNELS,
        selectedContentType = ContentType.LIVE,
        scopeKind = PlaylistScope.CHANNEL_CURRENT_PLAYLIST,
        playlistId = -1L,
        groupId = -1L,
        userId = -1L,
    ),
    val presets: List<NameRulePreset> = emptyList(),
    val selectedPresetId: String? = null,
    val selectedStepId: String? = null,
    val previewRows: List<NamePreviewRow> = emptyList(),
    val summary: NameRuleCounts = NameRuleCounts(),
    val isPreviewDirty: Boolean = true,
    val isLoadingPreview: Boolean = false,
    val isApplying: Boolean = false,
    val pendingPreviewRequestId: Long? = null,
    val lastApplyResult: NameApplyResult? = null,
    val errorMessage: String? = null,
)
