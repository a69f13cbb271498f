package config

/**
 * The debug overlay's settings: the events and signals it shows and the keys it passes on, as a
 * [DebugConfigSource] gives them.
 */
data class DebugConfig(
    val enabledEvents: Set<String>,
    val enabledSignals: Set<String>,
    val forwardedKeys: Set<String>
)

/**
 * Where the debug settings come from; the injector turns one into a [DebugConfig].
 */
interface DebugConfigSource {
    val enabledEvents: Set<String>
    val enabledSignals: Set<String>
    val forwardedKeys: Set<String>
}
