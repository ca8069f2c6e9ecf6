/*
 * Index i maps to minValue + i: with 1..12 and "%02d", index 0 is "01" and index 11 is "12".
 * Out-of-range indexes give null.
 */
package com.meltara.zhwj.view;

/**
 * Wheel texts for the numbers from minValue to maxValue, each written with format (e.g. "%02d").
 */
public class NumericWheelAdapter implements WheelAdapter {

	int mMinValue;
	int mMaxValue;
	String mFormat;

	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		mMinValue = minValue;
		mMaxValue = maxValue;
		mFormat = format;
	}

	@Override
	public int getItemsCount() {
		return mMaxValue - mMinValue + 1;
	}

	@Override
	public String getItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		return String.format(mFormat, mMinValue + index);
	}

	@Override
	public int getMaximumLength() {
		// Only the first and last texts are measured. With "%d" over -5..3, "-5" at 2 characters
		// wins over "3".
		return Math.max(getItem(0).length(), getItem(getItemsCount() - 1).length());
	}
}
