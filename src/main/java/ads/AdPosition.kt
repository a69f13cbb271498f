package ads

/**
 * The position of an ad break in the stream (pre-, mid- or post-roll): the same values as ads3.AdBreakType.
 */
typealias AdPosition = ads3.AdBreakType
