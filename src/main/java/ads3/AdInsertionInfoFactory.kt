/*
 * Builds the default insertion info: client-side insertion with ads sourced from VAM.
 */
package ads3

fun createDefaultInsertionInfo(): AdInsertionInfo {
    return AdInsertionInfo(
        source = AdSource.VAM,
        type = AdInsertionType.CSAI,
    )
}
