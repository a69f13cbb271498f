/*
 * A marker element that ChannelBuilder.buffer returns and that declares no members.
 */
package app.delivery

@kotlin.internal.b_2
@ExperimentalApi
@SinceKotlin("1.3")
public interface BufferedChannelElement : ChannelElement
