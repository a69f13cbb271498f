/*
 * Declares a runtime-retained number qualifier whose validator reports NEVER for non-numbers and
 * negative values and ALWAYS otherwise, choosing the comparison from the boxed type.
 */
package app.validation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import meta.TypeQualifier;
import meta.TypeQualifierValidator;
import meta.When;

/**
 * Marks numbers that must not be negative.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@TypeQualifier(applicableTo = Number.class)
public @interface NonNegative {
    When when() default When.ALWAYS;

    final class NonNegativeValidator implements TypeQualifierValidator<NonNegative> {
        @Override
        public final When forConstantValue(NonNegative annotation, Object o) {
            // A null or non-numeric constant counts as violating the qualifier.
            if (!(o instanceof Number)) {
                return When.NEVER;
            }
            final Number number = (Number) o;
            // Long, Double and Float are compared in their own width; any other Number, such as an
            // Integer or Short, is compared through intValue(), so a Short of -1 gives NEVER.
            if (o instanceof Long) {
                if (number.longValue() < 0L) {
                    return When.NEVER;
                }
            } else if (o instanceof Double) {
                if (number.doubleValue() < 0.0) {
                    return When.NEVER;
                }
            } else if (o instanceof Float) {
                if (number.floatValue() < 0.0f) {
                    return When.NEVER;
                }

            } else if (number.intValue() < 0) {
                return When.NEVER;
            }
            return When.ALWAYS;
        }
    }
}
