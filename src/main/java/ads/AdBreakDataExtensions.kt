package ads

import ads3.AdBreakData
import ads3.isPreRoll

/**
 * Whether the break is a VAM pre-roll (ads3's AdBreakData.isPreRoll), as a property for the
 * add-on manager.
 */
val AdBreakData.isPreRoll: Boolean
    get() = isPreRoll()
