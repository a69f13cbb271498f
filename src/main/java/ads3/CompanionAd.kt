package ads3

/**
 * Data class representing a companion ad.
 *
 * @property name Display name of the companion ad
 * @property identifier Identifier of the companion ad
 * @property duration Duration of the companion ad as text
 * @property durationInSeconds Duration of the companion ad in seconds
 * @property width Width of the companion ad
 * @property height Height of the companion ad
 * @property staticResource Static resource of the companion ad
 * @property staticResourceCreativeType Creative type of the static resource
 * @property status Current status of the companion ad
 */
data class CompanionAd(
    val name: String?,
    val identifier: String?,
    val duration: String,
    val durationInSeconds: Float,
    val width: Int,
    val height: Int,
    val staticResource: String,
    val staticResourceCreativeType: String,
    var status: AdStatus
)
