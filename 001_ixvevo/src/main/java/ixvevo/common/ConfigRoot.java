/*
 * Runtime class annotation whose name plus a dot prefixes the parameter keys read for that class.
 */
package ixvevo.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(value=RetentionPolicy.RUNTIME)
@Target(value={ElementType.TYPE})
public @interface ConfigRoot
{
  String name();
}
