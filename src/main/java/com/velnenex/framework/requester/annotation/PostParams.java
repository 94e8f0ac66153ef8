/*
 * Runtime annotation read either from a requester method or from one of its parameters, where its
 * strings name a body field or give fixed name:value pairs.
 */
package com.velnenex.framework.requester.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Body field (on a parameter; "" = whole body) or fixed "name:value" fields (on a method). */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.PARAMETER})
public @interface PostParams {
    String[] value();
}
