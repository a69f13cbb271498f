/*
 * Precondition on the ValueList qualifier for methods and constructors; with no Retention it
 * defaults to class-file retention, so runtime reflection cannot see it.
 */
package app.annotations.rules;

import typesystem.ArgumentFor;
import typesystem.Precondition;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Precondition(qualifier = ValueList.class)
@Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
public @interface MethodPattern {
    @ArgumentFor("value")
    String[] methods();

    String[] value();
}
