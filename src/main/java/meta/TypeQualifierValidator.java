package meta;

import java.lang.annotation.Annotation;

/**
 * Says whether a constant value has the property of a type qualifier.
 */
public interface TypeQualifierValidator<A extends Annotation> {
    When forConstantValue(A annotation, Object value);
}
