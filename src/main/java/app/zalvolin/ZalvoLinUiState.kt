/*
 * Hub state as loaded: loading flag, sections and an optional error message.
 */
package app.zalvolin

data class ZalvoLinUiState(
    val isLoading: Boolean = false,
    val sections: List<ZalvoLinSection> = emptyList(),
    val errorMessage: String? = null
)
