/*
 * Deprecated method annotation holding a string array, recorded in class files but not visible to
 * runtime reflection.
 */
package app.annotations.meta;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Deprecated
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface MethodLabels {
    String[] value();
}
