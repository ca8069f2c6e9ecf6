/*
 * Declares the usual queue operations on top of Collection for task code.
 */
package com.meltara.zhwj.core.task;

import java.util.Collection;

/**
 * 任务队列。
 */
public interface Queue<E> extends Collection<E> {
    
    @Override
    boolean add(E o);

    boolean offer(E o);

    E remove();

    E poll();

    E element();

    E peek();
}
