package ads3

/**
 * Data class representing a group of creative variants.
 *
 * @property name Display name of the creative group
 * @property identifier Identifier of the creative group
 * @property variants List of media file variants in this group
 * @property status Current status of the creative group
 */
data class CreativeGroup(
    val name: String?,
    val identifier: String?,
    val variants: List<MediaFile>,
    var status: AdStatus
)
