package ads3

/**
 * Each mode except None pairs CSAI or SSAI with automatic or manual handling; None means no ad
 * insertion.
 */
enum class AdInsertionMode {
    /**
     * Client-side ad insertion in automatic mode.
     */
    AutomaticCSAI,
    /**
     * Request Client-side ad insertion in manual mode.
     */
    ManualCSAI,
    /**
     * Request Server-side ad insertion in automatic mode.
     */
    AutomaticSSAI,
    /**
     * Request Server-side ad insertion in manual mode.
     */
    ManualSSAI,

    /**
     * No ad insertion
     */
    None
}
