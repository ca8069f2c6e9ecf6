/*
 * Runtime-retained marker carrying one int id, allowed only on local variables.
 */
package com.meltara.zhwj.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.LOCAL_VARIABLE})
public @interface LayoutViewById {

    int value();
}
