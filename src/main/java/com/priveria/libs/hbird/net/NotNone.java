/*
 * Runtime annotation for fields or methods that carries a required int value and an optional array
 * of alternate ints, empty by default.
 */
package com.priveria.libs.hbird.net;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface NotNone {
    int[] alternate() default {};
    int value();
}
