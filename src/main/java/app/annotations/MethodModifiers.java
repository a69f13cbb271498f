/*
 * Documented method marker with no elements of its own; its ModifierSet meta-annotation lists
 * PUBLIC, PRIVATE, STATIC and FINAL as its modifiers.
 */
package app.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
@ModifierSet(
  modifier = { AccessModifier.PUBLIC, AccessModifier.PRIVATE, AccessModifier.STATIC, AccessModifier.FINAL }
)
public @interface MethodModifiers {
}
