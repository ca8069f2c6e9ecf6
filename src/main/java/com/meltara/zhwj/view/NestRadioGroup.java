/*
 * Keeps compound buttons nested at any depth inside this layout mutually exclusive, like a radio
 * group. Each view passed to addView is walked recursively, and every CompoundButton found gets a
 * listener. When one becomes checked, the optional child listener receives its id, and then the
 * whole tree under this group is walked to uncheck every other CompoundButton. Only buttons
 * already inside a subtree when it is added get bound.
 */
package com.meltara.zhwj.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

/**
 * 重写RadioGroup以支持所选项为多层嵌套布局的子View<br/>
 * 使用方法：和普通RadioGroup一样
 */
public class NestRadioGroup extends LinearLayout {

	public NestRadioGroup(Context context) {
		super(context);
	}

	public NestRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Replaces any existing checked-change listener on each button it reaches; ViewGroups are
	 * recursed into and other views are ignored.
	 */
	private void bindChildViews(View v) {
		if (v != null) {
			if (v instanceof CompoundButton) {
				CompoundButton mCompoundButton = (CompoundButton) v;
				if (mCompoundButton != null)
					mCompoundButton
							.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
								@Override
								public void onCheckedChanged(
										CompoundButton buttonView,
										boolean isChecked) {
									// Unchecking the other buttons fires this listener with false,
									// which does nothing, so the uncheck walk never recurses.
									if (isChecked) {
										if (mOnChildCheckedChangeListener != null)
											mOnChildCheckedChangeListener
													.onCheckedChanged(buttonView
															.getId());
										bindCheckState(NestRadioGroup.this,
												buttonView);
									}
								}
							});
			} else if (v instanceof ViewGroup) {
				ViewGroup mViewGroup = (ViewGroup) v;
				int j = mViewGroup.getChildCount();
				for (int i = 0; i < j; i++) {
					View mChild = mViewGroup.getChildAt(i);
					bindChildViews(mChild);
				}
			}
		}
	}

	private void bindCheckState(View v, CompoundButton checkedView) {
		if (v != null) {
			if (v instanceof CompoundButton && checkedView != v) {
				((CompoundButton) v).setChecked(false);
			} else if (v instanceof ViewGroup) {
				ViewGroup mViewGroup = (ViewGroup) v;
				int j = mViewGroup.getChildCount();
				for (int i = 0; i < j; i++) {
					View mChild = mViewGroup.getChildAt(i);
					bindCheckState(mChild, checkedView);
				}
			}
		}
	}

	@Override
	public void addView(View child, int index,
			android.view.ViewGroup.LayoutParams params) {
		// The other addView overloads of ViewGroup end up here, so each child subtree is bound as
		// it is added, before it is attached.
		bindChildViews(child);
		super.addView(child, index, params);
	};

	public interface OnChildCheckedChangeListener {
		public void onCheckedChanged(int checkedId);
	}

	OnChildCheckedChangeListener mOnChildCheckedChangeListener;

	public void setOnChildCheckedChangeListener(
			OnChildCheckedChangeListener listener) {
		mOnChildCheckedChangeListener = listener;
	}
}
