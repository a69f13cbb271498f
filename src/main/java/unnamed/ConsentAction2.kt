package unnamed

/**
 * Generated class from Pigeon that represents data sent in messages: an action the user took on a
 * consent message, and the campaign it belongs to.
 */
data class ConsentAction2(
  val actionType: String? = null,
  val campaignType: CampaignType2? = null
) {
  fun toList(): List<Any?> {
    return listOf(
      actionType,
      campaignType
    )
  }

  companion object {
    fun fromList(list: List<Any?>): ConsentAction2 {
      val actionType = list[0] as String?
      val campaignType = list[1] as CampaignType2?
      return ConsentAction2(actionType, campaignType)
    }
  }
}
