/*
 * Runtime field marker with a view id and an optional click-handler method name.
 */
package com.meltara.zhwj.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface ViewById {

    public int value();

    public String click() default "";
}
