/*
 * Runtime marker for fields, parameters and locals, itself tagged through ModifierSet with the
 * FINAL access modifier.
 */
package app.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
@ModifierSet(modifier = AccessModifier.FINAL)
public @interface FinalMarker {
}
