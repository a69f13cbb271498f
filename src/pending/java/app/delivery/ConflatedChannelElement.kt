/*
 * A marker element returned by conflate, which senders and receivers both inherit.
 */
package app.delivery

@kotlin.internal.b_2
@ExperimentalApi
@SinceKotlin("1.3")
public interface ConflatedChannelElement : ChannelElement
