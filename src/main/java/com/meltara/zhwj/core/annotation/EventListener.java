/*
 * Looks the handler up by reflection on every click: a public method with the given name and a
 * single View parameter. The lookup is not cached, so a wrong name is only detected when the view
 * is clicked.
 */
package com.meltara.zhwj.core.annotation;

import android.view.View;

import java.lang.reflect.InvocationTargetException;

/**
 * 点击事件：调用注入对象上名为 methodName、参数为 View 的 public 方法。
 */
public class EventListener {

    private Object mInjectedSource;

    public EventListener(Object injectedSource) {
        mInjectedSource = injectedSource;
    }

    public View.OnClickListener click(final String methodName) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // getMethod sees only public methods, inherited ones included. A missing or
                    // non-public method raises NoSuchMethodException, which is rethrown unchecked
                    // below.
                    mInjectedSource.getClass().getMethod(methodName, View.class).invoke(mInjectedSource, v);
                } catch (InvocationTargetException e) {
                    // Unwraps the handler's own exception so the crash shows the real cause
                    // instead of the reflection wrapper.
                    throw new RuntimeException(e.getCause());
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        };
    }
}
