/*
 * Method annotation kept at run time, so it can be read by reflection on the method.
 */
package com.velnenex.framework.requester.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Names the ApiInfo (by ApiInfo.matches) a requester method calls. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface API {
    /**
     * A key such as a path, compared through ApiInfo.matches.
     */
    String value();
}
