/*
 * The sending end returned by sender and offer; it adds nothing beyond conflate.
 */
package app.delivery

@kotlin.internal.b_2
@ExperimentalApi
@SinceKotlin("1.3")
public interface ValueSender : BooleanOption
