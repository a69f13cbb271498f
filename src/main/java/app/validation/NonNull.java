/*
 * Declares a runtime-retained qualifier with no limit on the types it applies to; its validator
 * maps a null constant to NEVER and any other value to ALWAYS.
 */
package app.validation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import meta.TypeQualifier;
import meta.TypeQualifierValidator;
import meta.When;

/**
 * Marks values that must not be null.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@TypeQualifier
public @interface NonNull {
    /**
     * Defaults to ALWAYS; the validator does not read this value.
     */
    When when() default When.ALWAYS;

    final class NonNullValidator implements TypeQualifierValidator<NonNull> {
        @Override
        public final When forConstantValue(NonNull annotation, final Object o) {
            if (o == null) {
                return When.NEVER;
            }
            return When.ALWAYS;
        }
    }
}
