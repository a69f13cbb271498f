package ads3

/**
 * AdInsertionInfo represents information about ad insertion.
 *
 * @property type The type of ad insertion, can be client-side or server-side.
 * @property source The source of the ads, can be Freewheel, RalneTix or VAM.
 */
data class AdInsertionInfo (
    val type: AdInsertionType,
    val source: AdSource,
)
