package ads3

/**
 * Enum class representing the status of an ad: unwatched, watched, skipped or errored.
 */
enum class AdStatus {
    /**
     * Declaration order sets ordinal and compareTo, so reordering entries changes both.
     */
    Unwatched,
    Watched,
    Skipped,
    Errored
}
