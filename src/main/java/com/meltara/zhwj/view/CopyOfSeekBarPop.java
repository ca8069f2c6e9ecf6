/*
 * SeekBar that shows a popup label above its thumb while it is touched. A touch-down shows the
 * popup, every redraw moves it over the thumb's current position, and a touch-up dismisses it.
 * setSeekBarText sets what the popup shows. The constructor installs a forwarding change listener,
 * so any listener set later is wrapped rather than put in its place.
 */
package com.meltara.zhwj.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.meltara.zhwj.R;
import com.meltara.zhwj.core.util.MobileUtil;

/** 
 * @comment seekbar带popup
 */
public class CopyOfSeekBarPop extends SeekBar {

	int mThumbWidth = 0, mThumbHeight = 0;
	int[] mPosition;
	Context mContext;
	/** 偏移的高度 **/
	int mOffsetHeight = 0;
	private PopupWindow mPopupWindow;
	TextView mTvProgress;
	View mPopView;
	LayoutInflater mInflater;

	public CopyOfSeekBarPop(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	public CopyOfSeekBarPop(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	private void initView() {
		Drawable mDrawable = getResources().getDrawable(R.drawable.seekbar_thumb);
		// 获取Thumb自身的宽度
		mThumbWidth = mDrawable.getIntrinsicWidth();
		mInflater = LayoutInflater.from(mContext);
		mPopView = mInflater.inflate(R.layout.view_seek_bar_pop, null);
		mTvProgress = (TextView) mPopView.findViewById(R.id.seek_bar_pop_title);
		// 设置PopupWindow
		mPopupWindow = new PopupWindow(mPopView,
				mPopView.getWidth(), mPopView.getHeight(), true);
		mPopupWindow.setAnimationStyle(R.style.AnimationPreview);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.alpha(0)));
		mPopupWindow.setOutsideTouchable(true);
		// The popup is not focusable, so it does not take input away from the SeekBar while the
		// user drags.
		mPopupWindow.setFocusable(false);
		mPopupWindow.update();
		mPosition = new int[2];
		// An extra upward offset of 10 dp, converted to pixels, is applied to the popup's y
		// position.
		mOffsetHeight = MobileUtil.dip2px(mContext, 10);
		// Passing null installs the wrapper with no client listener, so seek events are handled
		// even before a caller sets one.
		setOnSeekBarChangeListener(null);
	}

	public void setSeekBarText(String str) {
		mTvProgress.setText(str);
	}
	

	@SuppressWarnings("deprecation")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int mActionMask = event.getAction();
		switch (mActionMask) {
		case MotionEvent.ACTION_DOWN:
			// Gets the screen position of the SeekBar's top-left corner. Its y anchors the popup
			// above the bar.
			getLocationOnScreen(mPosition);
			// This x is only a starting point, because the next onDraw moves the popup over the
			// thumb.
			mPopupWindow.showAtLocation(CopyOfSeekBarPop.this, Gravity.NO_GRAVITY,
					(int) (event.getX() + getViewWidth(mPopView) / 2),
					mPosition[1] - getViewHeight(mPopView) * 2 - mOffsetHeight);
			break;
		case MotionEvent.ACTION_UP:
			mPopupWindow.dismiss();
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		}
		return super.onTouchEvent(event);
	}

	private int getViewWidth(View v) {
		// Measures with no constraints, so the result is the popup content's natural size.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		v.measure(w, h);
		return (v.getMeasuredWidth());
	}

	private int getViewHeight(View v) {
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		v.measure(w, h);

		return (v.getMeasuredHeight());
	}

	@SuppressWarnings("deprecation")
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (mPopupWindow != null) {
			// Gives the thumb's offset from the bar's left edge, scaled into the track width minus
			// one thumb, so getMax must be nonzero. For example, progress 50 of 100 on a 500 px
			// bar with a 40 px thumb gives 230.
			int mThumbX = getProgress()
					* (getWidth() - mThumbWidth)
					/ getMax();

			getLocationOnScreen(mPosition);
			// The left edge centres the popup on the thumb: bar x plus thumb offset plus half the
			// thumb, minus half the popup. With the numbers above and a 60 px popup, that is x +
			// 230 + 20 - 30 = x + 220. The y sits twice the popup height plus the offset above the
			// bar's top.
			mPopupWindow.update(
					mPosition[0] + mThumbX - getViewWidth(mPopView) / 2	+ mThumbWidth / 2,
					mPosition[1] - getViewHeight(mPopView) * 2 - mOffsetHeight,
					getViewWidth(mPopView),
					getViewHeight(mPopView));
		}
	}


	@Override
	public void setOnSeekBarChangeListener(final OnSeekBarChangeListener l) {
		// Wraps the caller's listener so its callbacks run only when it is non-null.
		super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (l != null) l.onStopTrackingTouch(seekBar);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				if (l != null) l.onStartTrackingTouch(seekBar);
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				System.out.println(progress + "__" + fromUser);
				if (l != null) l.onProgressChanged(seekBar, progress, fromUser);
			}
		});
	}

}
