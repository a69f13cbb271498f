/*
 * Method or constructor annotation with a required replacement string and optional import lists;
 * default class retention hides it from reflection.
 */
package app.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Documented
@Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
public @interface InlineReplacement {

  String[] imports() default {};
  String[] staticImports() default {};
  String replacement();
}
