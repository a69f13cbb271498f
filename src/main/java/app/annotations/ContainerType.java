/*
 * Runtime-visible class annotation whose containerOf strings default to an empty array; @Inherited
 * lets subclasses report it through reflection too.
 */
package app.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ContainerType {

    String[] containerOf() default {};
}
