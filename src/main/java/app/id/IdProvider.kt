package app.id

/**
 * A provider for IDs.
 */
interface IdProvider {
    /**
     * Generates a new ID and returns it as a String.
     */
    fun generateId(): String
}
