/*
 * A seek bar for picking a number of hours that moves a caller-supplied TextView so it sits
 * centred above the thumb and shows the hour. setMax caps and shifts the range so that progress 0
 * means one hour, and it disables the bar when only one hour is possible. setProgress pins
 * progress to 1 while the bar is disabled.
 */
package com.meltara.zhwj.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewDebug;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.meltara.zhwj.R;
import com.meltara.zhwj.core.util.MobileUtil;

public class SeekBarPop extends SeekBar {

	int mThumbWidth = 0;
	int mThumbHeight = 0;

	int[] mPosition;

	TextView mTvProgress;

	Context mContext;

	int mOffsetHeight = 0;

	public SeekBarPop(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public SeekBarPop(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	private void initView() {
		Drawable mDrawable = getResources().getDrawable(
				R.drawable.seekbar_thumb);
		mThumbWidth = mDrawable.getIntrinsicWidth();
		mPosition = new int[2];
		mOffsetHeight = MobileUtil.dip2px(mContext, 10.0F);
	}

	public void setSeekBarText(TextView tv) {
		mTvProgress = tv;
	}

	/**
	 * Measures with no constraints to get the label's natural width.
	 */
	private int getViewWidth(View v) {
		int w = MeasureSpec.makeMeasureSpec(0,
				MeasureSpec.UNSPECIFIED);
		int h = MeasureSpec.makeMeasureSpec(0,
				MeasureSpec.UNSPECIFIED);
		v.measure(w, h);
		return v.getMeasuredWidth();
	}

	@Override
	@SuppressLint("DrawAllocation")
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mTvProgress != null) {
			// 滑块在 seekbar 内的横向偏移
			int mThumbX = (getProgress() * (getWidth() - mThumbWidth) / getMax());
			int[] mPosition = new int[2];
			getLocationOnScreen(mPosition);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Adding half the thumb width and subtracting half the label width centres the label
			// over the thumb, measured from the bar's screen x.
			lp.leftMargin = mPosition[0] + mThumbX
					- getViewWidth(mTvProgress) / 2 + mThumbWidth / 2;
			mTvProgress.setLayoutParams(lp);
			mTvProgress.setText((isEnabled() ? getProgress() + 1 : 1) + "小时");
			mTvProgress.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress((!isEnabled() ? 1 : progress));
	}

	@Override
	public synchronized void setMax(int max) {
		if (max > 24)
			max = 24;

		if (max <= 1) {
			max = 1;
			setEnabled(false);
		} else {
			// Storing one less makes progress 0..max-1 show as 1..max hours; setMax(30) is capped
			// to 24 and stored as 23.
			max--;
			setEnabled(true);
		}
		super.setMax(max);
	}

	@Override
	@ViewDebug.ExportedProperty(category = "progress")
	public synchronized int getMax() {
		return (super.getMax() <= 0 ? 1 : super.getMax());
	}

}
