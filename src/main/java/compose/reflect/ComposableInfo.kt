package compose.reflect

/**
 * Basic information about a composable function.
 */
data class ComposableInfo(
    val isComposable: Boolean,
    val realParamsCount: Int,
    val changedParams: Int,
    val defaultParams: Int
)
