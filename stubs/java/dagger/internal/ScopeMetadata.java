// Stand-in for dagger.internal.ScopeMetadata (newer Dagger than the served 2.38.1): the marker the
// generated factories carry naming the scope of what they build.
package dagger.internal;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface ScopeMetadata {
    String value() default "";
}
