/*
 * Runtime field marker whose int is a string-array resource id read by initResource.
 */
package com.meltara.zhwj.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface ArrayById {

    int value();
}
