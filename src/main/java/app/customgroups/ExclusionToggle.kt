package app.customgroups

/** What toggling one content item in a custom group did: it was added, or it was removed. */
sealed class ExclusionToggle {
    object Added : ExclusionToggle()
    object Removed : ExclusionToggle()
}
