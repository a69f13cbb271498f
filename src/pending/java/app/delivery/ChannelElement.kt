/*
 * A root marker with no members, extended by the buffered, conflated, option, sender and receiver
 * types.
 */
package app.delivery

@kotlin.internal.b_2
@ExperimentalApi
@SinceKotlin("1.3")
public interface ChannelElement
