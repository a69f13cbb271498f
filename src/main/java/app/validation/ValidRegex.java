/*
 * Declares a runtime-retained qualifier nickname, itself marked with RegExMarker, whose validator
 * reports ALWAYS only for strings that compile as Java regular expressions.
 */
package app.validation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import meta.TypeQualifierNickname;
import meta.TypeQualifierValidator;
import meta.When;

/**
 * Marks strings that must be valid regular expressions.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@RegExMarker("RegEx")
@TypeQualifierNickname
public @interface ValidRegex {
    /**
     * Not read by the validator.
     */
    When when() default When.ALWAYS;

    final class ValidRegexValidator implements TypeQualifierValidator<ValidRegex> {
        @Override
        public final When forConstantValue(ValidRegex annotation, final Object o) {
            // Non-strings, null included, give NEVER; a string such as "(" throws
            // PatternSyntaxException when compiled and also gives NEVER.
            if (o instanceof String) {
                try {
                    Pattern.compile((String) o);
                } catch (PatternSyntaxException e) {
                    return When.NEVER;
                }
            } else {
                return When.NEVER;
            }
            return When.ALWAYS;
        }
    }
}
