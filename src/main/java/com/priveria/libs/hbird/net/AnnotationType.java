/*
 * Runtime annotation for fields that marks each one as a URL path part or a body part and gives
 * its position; HttpExecutor.getPath reads the PATH ones by index.
 */
package com.priveria.libs.hbird.net;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface AnnotationType {

    //Variable Type - PATH : {URLPATH}, BODY : {PARAMETERS}
    public FType type();
    //Variable Order
    public int index();

    public enum FType {
        PATH,
        BODY,
        UNKNOWN
    }

}
