/*
 * The receiving end returned by ChannelBuilder.receiver; it adds nothing beyond conflate.
 */
package app.delivery

@kotlin.internal.b_2
@ExperimentalApi
@SinceKotlin("1.3")
public interface ReceiverSide : BooleanOption
