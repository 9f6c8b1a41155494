package app.namerules

/**
 * Vide la liste des étapes d'un préréglage.
 */
class ClearPresetStepsMapper : (NameRulePreset) -> NameRulePreset {
    override fun invoke(preset: NameRulePreset): NameRulePreset {
        // Name and other fields stay the same, and only the steps are emptied.
        return preset.copy(steps = emptyList())
    }
}
