/*
 * An inline entry point that takes a lambda over ChannelBuilder and is marked experimental.
 */
package app.delivery

@kotlin.internal.b_2
@ExperimentalApi
@SinceKotlin("1.3")
@kotlin.internal.f_2
public inline fun configure(builder: (ChannelBuilder) -> Unit) {
    // Intentionally empty.
}
