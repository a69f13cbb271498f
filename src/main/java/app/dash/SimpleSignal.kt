/*
 * Immutable signal carrying a string payload, with a random UUID as its default id.
 */
package app.dash

import app.signal.TypedSignal
import java.util.UUID

data class SimpleSignal(
    override val data: String,
    override val id: String = UUID.randomUUID().toString(),
) : TypedSignal<String>
