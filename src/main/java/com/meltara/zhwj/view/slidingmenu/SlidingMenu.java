/*
 * Two full-size child frames are stacked: mViewBehind first, mViewAbove on top. The menu never
 * moves; only mViewAbove's translationX changes. isMenuShowing flips before each slide starts. The
 * menu frame is hidden again only when a slide back to 0 ends with the menu still closed. The
 * behind frame is narrowed in onMeasure so that its content fits the uncovered strip.
 */
package com.meltara.zhwj.view.slidingmenu;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.meltara.zhwj.R;

/**
 * 侧滑菜单: the menu (behind) lies under the content (above); showing the menu slides the content
 * aside, leaving behindOffset of it in view, and a tap on that part slides it back.
 * Attributes read: mode (left or right, default left) and behindOffset (default 60dp).
 */
public class SlidingMenu extends FrameLayout {

	static final int LEFT = 0;
	static final int RIGHT = 1;
	static final int DURATION = 250;

	int mMode;
	int mBehindOffset;
	boolean isMenuShowing;

	FrameLayout mViewBehind;
	FrameLayout mViewAbove;

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.SlidingMenu);
		mMode = mTypedArray.getInt(R.styleable.SlidingMenu_mode, LEFT);
		mBehindOffset = mTypedArray.getDimensionPixelSize(R.styleable.SlidingMenu_behindOffset,
				(int) (60 * getResources().getDisplayMetrics().density));
		mTypedArray.recycle();

		mViewBehind = new FrameLayout(context);
		// Starts invisible, so nothing shows through while the content sits at 0.
		mViewBehind.setVisibility(View.INVISIBLE);
		// The gravity places the menu against the side the content slides away from.
		addView(mViewBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				mMode == RIGHT ? Gravity.RIGHT : Gravity.LEFT));

		mViewAbove = new FrameLayout(context) {
			// While the menu shows, the content only listens for the tap that closes it.
			@Override
			public boolean onInterceptTouchEvent(MotionEvent ev) {
				// Intercepting every event while open keeps the content's own children from
				// reacting. The events come to onTouchEvent below instead.
				return isMenuShowing || super.onInterceptTouchEvent(ev);
			}

			@Override
			public boolean onTouchEvent(MotionEvent ev) {
				if (isMenuShowing) {
					if (ev.getAction() == MotionEvent.ACTION_UP) {
						// Closes on release, so a drag across the content also ends by closing the
						// menu.
						showContent(true);
					}
					return true;
				}
				return super.onTouchEvent(ev);
			}
		};
		addView(mViewAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setContent(View view) {
		mViewAbove.removeAllViews();
		mViewAbove.addView(view);
	}

	public void setMenu(View view) {
		mViewBehind.removeAllViews();
		mViewBehind.addView(view);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The menu is as wide as the screen less the part of the content left in view.
		mViewBehind.getLayoutParams().width = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - mBehindOffset);
		// Comes after the width change, so the behind frame is measured at the new width in this
		// same pass.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public boolean isMenuShowing() {
		return isMenuShowing;
	}

	public void toggle(boolean animate) {
		if (isMenuShowing) {
			showContent(animate);
		} else {
			showMenu(animate);
		}
	}

	public void showMenu(boolean animate) {
		isMenuShowing = true;
		mViewBehind.setVisibility(View.VISIBLE);
		// Example: at 1080 px wide with behindOffset 180, the content slides 900 px and leaves 180
		// px in view; right mode uses -900.
		int mDistance = Math.max(0, getWidth() - mBehindOffset);
		slideAbove(mMode == RIGHT ? -mDistance : mDistance, animate);
	}

	public void showContent(boolean animate) {
		isMenuShowing = false;
		slideAbove(0, animate);
	}

	private void slideAbove(float translationX, boolean animate) {
		// Cancels any running slide first, so a quick toggle starts from the current position. A
		// cancelled slide's end action does not run.
		mViewAbove.animate().cancel();
		if (animate) {
			mViewAbove.animate().translationX(translationX).setDuration(DURATION).withEndAction(new Runnable() {
				@Override
				public void run() {
					hideBehindIfClosed();
				}
			});
		} else {
			mViewAbove.setTranslationX(translationX);
			hideBehindIfClosed();
		}
	}

	private void hideBehindIfClosed() {
		// The flag is rechecked when the slide ends, so the menu is hidden only if it is still
		// closed at that moment.
		if (!isMenuShowing) {
			mViewBehind.setVisibility(View.INVISIBLE);
		}
	}
}
