/*
 * Runtime method annotation whose single int picks how the map holding the method's request params
 * orders its entries.
 */
package com.velnenex.framework.requester.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Map order of the params: 0 hash, 1 insertion, 2 sorted. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ParamsOrderBy {
    int value();
}
