package app.id

import java.util.UUID

/**
 * An [IdProvider] that provides IDs as UUID strings.
 */
class UuidIdProvider : IdProvider {
    /**
     * Random UUID, so each call yields a new 36-character string.
     */
    override fun generateId(): String = UUID.randomUUID().toString()
}
