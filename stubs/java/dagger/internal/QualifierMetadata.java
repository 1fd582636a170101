// Stand-in for dagger.internal.QualifierMetadata (newer Dagger than the served 2.38.1): the marker the
// generated factories carry naming the qualifiers of their dependencies.
package dagger.internal;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface QualifierMetadata {
    String[] value() default {};
}
