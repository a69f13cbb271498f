/*
 * Groups empty singleton marker objects, each annotated with StabilityInferred using zero
 * parameters. It exposes ObjectStability through objectStability, which returns it via a private
 * property.
 */
package stability

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 0)
object StabilityHolder {
    @StabilityInferred(parameters = 0)
    object ArrayStability

    @StabilityInferred(parameters = 0)
    object ListStability

    @StabilityInferred(parameters = 0)
    object MapStability

    @StabilityInferred(parameters = 0)
    object ObjectStability

    @StabilityInferred(parameters = 0)
    object SetStability

    val objectStability: ObjectStability
        get() = OBJECT_STABILITY

    private val OBJECT_STABILITY: ObjectStability = ObjectStability
}
