/*
 * The delivery guarantee levels accepted by ChannelBuilder.buffer, where UNKNOWN is the default
 * kind.
 */
package app.delivery

@kotlin.internal.b_2
@ExperimentalApi
@SinceKotlin("1.3")
public enum class DeliveryGuarantee {
    @kotlin.internal.b_2 AT_MOST_ONCE,
    @kotlin.internal.b_2 AT_LEAST_ONCE,
    @kotlin.internal.b_2 EXACTLY_ONCE,
    @kotlin.internal.b_2 UNKNOWN
}
