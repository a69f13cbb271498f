/*
 * The builder for delivery channels: sender and offer give a ValueSender, receiver gives a
 * ReceiverSide, and buffer gives a BufferedChannelElement.
 */
package app.delivery

@ExperimentalApi
@SinceKotlin("1.3")
@kotlin.internal.b_2
public interface ChannelBuilder {
    @kotlin.internal.b_2
    fun sender(): ValueSender

    /**
     * When the caller passes no kind, it is UNKNOWN.
     */
    @kotlin.internal.b_2
    fun <R> buffer(lambda: Function<R>, kind: DeliveryGuarantee = DeliveryGuarantee.UNKNOWN): BufferedChannelElement

    @kotlin.internal.b_2
    fun offer(value: Any?): ValueSender

    @kotlin.internal.b_2
    fun receiver(): ReceiverSide
}
