/*
 * Runtime field annotation binding a field to a parameter key, with default and bounds given as
 * text parsed later.
 */
package ixvevo.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = ElementType.FIELD)
public @interface ConfigParam
{
  String name();
  boolean auto() default true;
  String comment() default "";
  String def() default "";
  String min() default "";
  String max() default "";
}
