/*
 * Routes every content call of a fragment activity into one SlidingMenu: layouts and views given
 * to setContentView become its content, those given to setBehindContentView become its menu, and
 * the window holds the menu itself. Every path reaches the menu through getSlidingMenu, which
 * inflates it once and keeps it in mSlidingMenu, so the two setters may be called in either order.
 * The show, hide and toggle calls pass straight to the menu with animation on.
 */
package com.meltara.zhwj.view.slidingmenu.app;

import android.view.View;
import android.view.ViewGroup;

import com.meltara.zhwj.R;
import com.meltara.zhwj.base.BaseFragmentActivity;
import com.meltara.zhwj.view.slidingmenu.SlidingMenu;

/**
 * FragmentActivity with a sliding menu: the content set by setContentView (the ContentById layout
 * too) becomes the menu's above view, and setBehindContentView sets the menu itself.
 */
public class SlidingFragmentActivity extends BaseFragmentActivity implements SlidingActivityBase {

	SlidingMenu mSlidingMenu;

	@Override
	public void setContentView(int layoutResID) {
		// The menu is passed as parent only so the inflated root gets matching LayoutParams. With
		// attach set to false the view is not added here; setContent places it.
		setContentView(getLayoutInflater().inflate(layoutResID, getSlidingMenu(), false));
	}

	@Override
	public void setContentView(View view) {
		setContentView(view, view.getLayoutParams() != null ? view.getLayoutParams()
				: new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
		view.setLayoutParams(layoutParams);
		getSlidingMenu().setContent(view);
		// Only the first call puts the menu into the window; later calls only swap its content.
		// Reading mSlidingMenu directly is fine here because getSlidingMenu on the line above has
		// created it.
		if (mSlidingMenu.getParent() == null) {
			super.setContentView(mSlidingMenu);
		}
	}

	@Override
	public void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams) {
		view.setLayoutParams(layoutParams);
		getSlidingMenu().setMenu(view);
	}

	@Override
	public void setBehindContentView(View view) {
		setBehindContentView(view, view.getLayoutParams() != null ? view.getLayoutParams()
				: new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setBehindContentView(int layoutResID) {
		setBehindContentView(getLayoutInflater().inflate(layoutResID, getSlidingMenu(), false));
	}

	/**
	 * Inflated from view_sliding_main on first use.
	 */
	@Override
	public SlidingMenu getSlidingMenu() {
		if (mSlidingMenu == null) {
			mSlidingMenu = (SlidingMenu) getLayoutInflater().inflate(R.layout.view_sliding_main, null);
		}
		return mSlidingMenu;
	}

	@Override
	public void toggle() {
		getSlidingMenu().toggle(true);
	}

	@Override
	public void showContent() {
		getSlidingMenu().showContent(true);
	}

	@Override
	public void showMenu() {
		getSlidingMenu().showMenu(true);
	}

	/**
	 * There is a single menu, so this shows it.
	 */
	@Override
	public void showSecondaryMenu() {
		getSlidingMenu().showMenu(true);
	}

	/**
	 * Nothing to switch: the whole content, its own action bar included, always slides.
	 */
	@Override
	public void setSlidingActionBarEnabled(boolean b) {
	}
}
