package app.epg

// Classe de données pour représenter une action dans la liste d'options
data class EpgChannelOptionAction(
    val stableId: Long,
    val iconResId: Int,
    val iconTintResId: Int,
    val label: String,
    val isVisible: Boolean,
    val onClick: () -> Unit // Requires (kotlin.jvm.functions.Function0<?>) in Java
)
