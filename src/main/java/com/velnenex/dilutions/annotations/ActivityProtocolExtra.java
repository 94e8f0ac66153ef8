/*
 * Marks an activity field with the name of the protocol parameter that fills it. It is kept at
 * runtime for reflection and may be placed only on fields.
 */
package com.velnenex.dilutions.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The parameter of a UI protocol that fills the annotated Activity field. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ActivityProtocolExtra {
    String value();
}
