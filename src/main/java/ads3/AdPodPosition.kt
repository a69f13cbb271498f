package ads3

/**
 * Data class representing the position of an ad within a pod.
 *
 * @property index The index of the current ad within the pod.
 * @property totalNumber The total number of ads in the pod.
 * @property type The type of the ad break.
 */
data class AdPodPosition (
    val index: Int,
    val totalNumber: Int,
    val type: AdBreakType,
)
