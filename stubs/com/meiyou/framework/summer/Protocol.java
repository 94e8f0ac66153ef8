// Stand-in for the outside protocol-routing library (not served by any registry):
// marks a class as the implementation of the protocol with the given name.
package com.meiyou.framework.summer;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Protocol {
    String value();
}
