/*
 * Bundles linear ad breaks, non-linear groups and companion breaks; isEmpty holds only when all
 * three lists are empty, as createEmpty's are.
 */
package ads3

data class AdBreaks(
    val adBreaks: List<AdBreakData>,
    val nonLinearAds: List<CreativeGroup>,
    val companionAds: List<CompanionAdBreakData>,
) {

    fun isEmpty(): Boolean {
        return adBreaks.isEmpty() && nonLinearAds.isEmpty() && companionAds.isEmpty()
    }

    companion object {
        fun createEmpty(): AdBreaks  = AdBreaks(emptyList(), emptyList(), emptyList())
    }
}
