/*
 * Runtime class marker whose int is the layout resource id used for the content view.
 */
package com.meltara.zhwj.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface ContentById {

    int value();
}
