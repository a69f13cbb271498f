/*
 * A channel element whose conflate call turns a boolean into a ConflatedChannelElement.
 */
package app.delivery

@ExperimentalApi
@SinceKotlin("1.3")
@kotlin.internal.b_2
public interface BooleanOption : ChannelElement {
    @ExperimentalApi
    @kotlin.internal.b_2
    fun conflate(booleanExpression: Boolean): ConflatedChannelElement
}
