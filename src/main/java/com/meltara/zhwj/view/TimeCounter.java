/*
 * Shows an integer as a row of digit images and rebuilds the whole row on each setValue; values
 * above 9999 are shown as 9999.
 */
package com.meltara.zhwj.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.meltara.zhwj.R;
import com.meltara.zhwj.core.util.NumberUtil;

import java.lang.reflect.Field;

public class TimeCounter extends LinearLayout {

	int mTimeValue = 0;

	Context mContext;

	public TimeCounter(Context context) {
		super(context);
		init(context);
	}

	public TimeCounter(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context ct) {
		mContext = ct;
		setOrientation(LinearLayout.HORIZONTAL);
		setValue(mTimeValue);
	}

	public void setValue(int value) {
		mTimeValue = value;
		if(mTimeValue>9999)
			mTimeValue = 9999;
		drawImage(mTimeValue);
	}


	private void drawImage(int value) {
		// The regex "|" matches the empty string, so the decimal text is split between its
		// characters.
		String mVals[] = (value+"").split("|");
		removeAllViews();
		try {
			Class<?> mDrawableClass = R.drawable.class;
			for (int i = 0; i < mVals.length; i++) {
				ImageView mImageView = new ImageView(mContext);
				mImageView.setLayoutParams(new LayoutParams(
						LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT));
				// Each piece is looked up by reflection as the R.drawable field time_<digit>; any
				// failure ends the loop silently and keeps the images already added.
				Field mField = mDrawableClass
						.getDeclaredField("time_" + NumberUtil.toInt(mVals[i]));
				mImageView
						.setImageResource(mField.getInt(mDrawableClass));
				addView(mImageView);
			}

		} catch (Exception e) {
		}
	}
}
