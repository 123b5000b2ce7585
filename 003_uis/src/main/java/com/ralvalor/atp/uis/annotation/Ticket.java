/*
 * Marks the method parameter holding a ticket; runtime retention lets BaseAspect.getTicket find it
 * by reflection on each call.
 */
package com.ralvalor.atp.uis.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * ticket的注解
 */

@Target(value = {ElementType.PARAMETER})
@Retention(value = RetentionPolicy.RUNTIME)
@Documented
public @interface Ticket {

    boolean required() default true;
}
