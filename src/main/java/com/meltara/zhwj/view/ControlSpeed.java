/*
 * Compound control that inflates view_broadband_speed_button and shows a button, a spinning
 * progress image and a label. setState is the single place that ties the two flags to the button's
 * selected state, the spinner animation and one of four label strings. isRotate and isStop read
 * the flags back. Clicks and the enabled state are forwarded to the inner button.
 */
package com.meltara.zhwj.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltara.zhwj.R;
import com.nineoldandroids.animation.ObjectAnimator;

/** 
 * @comment 需要动画效果的按钮
 */
public class ControlSpeed extends RelativeLayout {
	
	boolean isRotate = false, isStop = false;
	Button mBtnControl;
	ImageView mImgProgress;
	TextView mText;
	ObjectAnimator mObjectAnimator;

	public ControlSpeed(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public ControlSpeed(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ControlSpeed(Context context) {
		super(context);
		init(context);
	}

	private void init(Context ct) {
		View mView = LayoutInflater.from(ct).inflate(R.layout.view_broadband_speed_button, null);
		mBtnControl = (Button) mView.findViewById(R.id.control_speed_btn);
		mImgProgress = (ImageView) mView.findViewById(R.id.control_speed_progress);
		mText = (TextView) mView.findViewById(R.id.control_speed_text);
		// Rotates the image from 0 to 360 degrees every 700 ms at constant speed, repeating
		// without end until setState cancels it.
		mObjectAnimator = ObjectAnimator.ofFloat(mImgProgress, "rotation", 0f, 360f);
		mObjectAnimator.setRepeatCount(Animation.INFINITE);
		mObjectAnimator.setDuration(700);
		mObjectAnimator.setInterpolator(new LinearInterpolator());
		addView(mView);
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		mBtnControl.setEnabled(enabled);
	}
	
	@Override
	public void setOnClickListener(OnClickListener l) {
		// Only the inner button gets the listener, so taps elsewhere in this layout do not fire
		// it.
		mBtnControl.setOnClickListener(l);
	}
	
	public void setState(boolean isRotate, boolean isStop) {
		this.isRotate = isRotate;
		this.isStop = isStop;
		// The button is selected whenever either flag is true.
		if(isRotate || isStop) {
			mBtnControl.setSelected(true);
		} else {
			mBtnControl.setSelected(false);
		}
		if (isRotate) {
			mObjectAnimator.start();
		} else {
			// cancel stops the animator, and clearAnimation also clears any view animation on the
			// image.
			mObjectAnimator.cancel();
			mImgProgress.clearAnimation();
		}
		mImgProgress.setVisibility(isRotate ? View.VISIBLE : View.GONE);
		// Label choice: rotating and stopped gives speed_up, rotating only gives stop_up, stopped
		// only gives end_broadband_speed, and neither gives start_broadband_speed.
		if(isRotate) {
			mText.setText(getResources().getString(isStop ? R.string.speed_up : R.string.stop_up));
		} else {
			mText.setText(getResources().getString(isStop ? R.string.end_broadband_speed : R.string.start_broadband_speed));
		}
	}
	
	public boolean isRotate() {
		return isRotate;
	}
	
	public boolean isStop() {
		return isStop;
	}
}
