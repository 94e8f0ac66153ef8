/*
 * Marks an activity class with the protocol path that opens it. It is kept at runtime so
 * reflection can read it, and it may be placed only on types.
 */
package com.velnenex.dilutions.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The UI protocol path (e.g. "user/nickname") that opens the annotated Activity. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ActivityProtocol {
    String value();
}
