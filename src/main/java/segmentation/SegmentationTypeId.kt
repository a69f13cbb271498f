/*
 * Maps segmentation type bytes to named types; fromId scans the constants in declaration order and
 * returns null for any byte that none of them carries.
 */
package segmentation

 enum class SegmentationTypeId  (
	val id:Byte
 ){

    CONTENT_IDENTIFICATION(0x01.toByte()),
    BREAK_START(0x22.toByte()),
    PROVIDER_ADVERTISEMENT_START(0x30.toByte()),
    PROVIDER_OPPORTUNITY_START(0x34.toByte()),
    DISTRIBUTOR_PLACEMENT_OPPORTUNITY_START(0x36.toByte());



  companion object  {

    fun fromId(id:Byte):SegmentationTypeId? {
      for (c in SegmentationTypeId.values()) {
        if (id == c.id) {
          return c
        }
      }
      return null
    }

  }

}
