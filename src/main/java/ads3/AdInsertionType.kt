package ads3

/**
 * Enum to represent the type of Ad Insertion.
 */
enum class AdInsertionType {
    /**
     * Client-Side Ad Insertion (CSAI)
     */
    CSAI,

    /**
     * Server-Side Ad Insertion (SSAI)
     */
    SSAI
}
