/*
 * Declares what an activity hosting a SlidingMenu offers: setting the view behind the content,
 * reaching the menu, and toggling or showing the content, primary menu or secondary menu.
 */
package com.meltara.zhwj.view.slidingmenu.app;

import android.view.View;
import android.view.ViewGroup;

import com.meltara.zhwj.view.slidingmenu.SlidingMenu;

public interface SlidingActivityBase {

	void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams);

	void setBehindContentView(View view);

	void setBehindContentView(int layoutResID);

	SlidingMenu getSlidingMenu();

	void toggle();

	void showContent();

	void showMenu();

	void showSecondaryMenu();

	void setSlidingActionBarEnabled(boolean b);

}
