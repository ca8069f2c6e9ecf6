/*
 * Declares the enter and exit animation resource ids a screen supplies.
 */
package com.meltara.zhwj.base;

/***
 * Activity动画接口
 *
 */
public interface ActivityAnimation {

    int getEnterAnimation();

    int getExitAnimation();
}
