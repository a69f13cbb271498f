/*
 * Repeatable runtime annotation for methods and constructors, meta-annotated as a conditional
 * postcondition on the ValueList qualifier; each use pairs expression strings, method strings and
 * a boolean result.
 */
package app.annotations.rules;

import typesystem.ArgumentFor;
import typesystem.ConditionalPostcondition;
import typesystem.Inheritable;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@ConditionalPostcondition(qualifier = ValueList.class)
@Inheritable
@Documented
@Repeatable(ExpressionCheck.ExpressionChecks.class)
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
public @interface ExpressionCheck {
    String[] expression();

    @ArgumentFor("value")
    String[] methods();

    boolean result();

    // Placing ExpressionCheck more than once makes the compiler wrap the copies in this container,
    // which repeats the outer meta-annotations; Java requires its targets and retention to fit
    // those of ExpressionCheck.
    @ConditionalPostcondition(qualifier = ValueList.class)
    @Inheritable
    @Documented
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
    @interface ExpressionChecks {
        ExpressionCheck[] value();
    }
}
