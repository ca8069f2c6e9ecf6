/*
 * The wheel's state is mCurrentItem plus mScrollOffset, the pixel drag not yet turned into whole
 * items. onDraw places each row at centre + i × itemHeight + offset. onTouchEvent moves a whole
 * item out of the offset each time it passes one item height. Item height is twice TEXT_SIZE, so
 * changing TEXT_SIZE after layout needs requestLayout to refit. setCurrentItem is ignored until an
 * adapter with items is set.
 */
package com.meltara.zhwj.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.meltara.zhwj.R;

/**
 * 滚轮选择控件: shows a few items around the current one; dragging up or down moves the current
 * item by one for every item height dragged. TEXT_SIZE is in pixels and may be set before showing.
 */
public class WheelView extends View {

	/**
	 * Public and read on every measure and draw; the item height derives from it.
	 */
	public int TEXT_SIZE = 24;

	static final int VISIBLE_ITEMS = 5;

	WheelAdapter mAdapter;
	boolean isCyclic;
	String mLabel;
	int mCurrentItem;

	Paint mItemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Drawable mCenterDrawable;

	float mLastY;
	float mScrollOffset;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mItemPaint.setTextAlign(Paint.Align.CENTER);
		mItemPaint.setColor(getResources().getColor(R.color.wheel_text_color));
		mValuePaint.setTextAlign(Paint.Align.CENTER);
		mValuePaint.setColor(getResources().getColor(R.color.wheel_value_color));
		mCenterDrawable = getResources().getDrawable(R.drawable.wheel_value_drawable);
		setBackgroundResource(R.drawable.wheel_background_drawable);
	}

	public void setAdapter(WheelAdapter adapter) {
		mAdapter = adapter;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		isCyclic = cyclic;
		invalidate();
	}

	public void setLabel(String label) {
		mLabel = label;
		requestLayout();
		invalidate();
	}

	public void setCurrentItem(int index) {
		if (mAdapter == null || mAdapter.getItemsCount() == 0) {
			return;
		}
		int mCount = mAdapter.getItemsCount();
		if (isCyclic) {
			// Wraps negatives too: with 12 items, -1 becomes 11 and 13 becomes 1.
			index = ((index % mCount) + mCount) % mCount;
		} else {
			// Clamps instead: -3 becomes 0, and 20 with 12 items becomes 11.
			index = Math.max(0, Math.min(index, mCount - 1));
		}
		mCurrentItem = index;
		// Drops any half-finished drag so that the chosen item sits exactly in the centre.
		mScrollOffset = 0;
		invalidate();
	}

	public String getCurrentText() {
		return mAdapter == null ? null : mAdapter.getItem(mCurrentItem);
	}

	private int getItemHeight() {
		return TEXT_SIZE * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		mItemPaint.setTextSize(TEXT_SIZE);
		// Example: with TEXT_SIZE 24, a widest item of 2 characters and no label, the width is 24
		// × 4 = 96 px plus padding. A label adds twice its measured width.
		int mLength = mAdapter == null ? 2 : Math.max(mAdapter.getMaximumLength(), 1);
		int mWidth = (int) (TEXT_SIZE * (mLength + 2) + (mLabel == null ? 0 : mItemPaint.measureText(mLabel) * 2))
				+ getPaddingLeft() + getPaddingRight();
		// At the default size this is 5 rows of 48 px, 240 px, plus padding.
		int mHeight = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(mWidth, widthMeasureSpec), resolveSize(mHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mAdapter == null || mAdapter.getItemsCount() == 0) {
			return;
		}
		mItemPaint.setTextSize(TEXT_SIZE);
		mValuePaint.setTextSize(TEXT_SIZE);
		int mItemHeight = getItemHeight();
		float mCenterX = getWidth() / 2f;
		float mCenterY = getHeight() / 2f;
		// The highlight band spans one item height, centred on the view.
		mCenterDrawable.setBounds(0, (int) (mCenterY - mItemHeight / 2f), getWidth(), (int) (mCenterY + mItemHeight / 2f));
		mCenterDrawable.draw(canvas);
		// Offsetting by half of ascent + descent centres the text vertically on each row's y.
		float mBaseline = -(mItemPaint.ascent() + mItemPaint.descent()) / 2f;
		// Draws one extra row on each side, i from -3 to 3, so a row sliding in during a drag is
		// already drawn.
		int mHalf = VISIBLE_ITEMS / 2 + 1;
		for (int i = -mHalf; i <= mHalf; i++) {
			String mText = getItemText(mCurrentItem + i);
			if (mText != null) {
				canvas.drawText(mText, mCenterX, mCenterY + i * mItemHeight + mScrollOffset + mBaseline,
						i == 0 ? mValuePaint : mItemPaint);
			}
		}
		if (mLabel != null) {
			// The label sits just right of the current text, a quarter of TEXT_SIZE away.
			// Alignment switches to LEFT for it and back afterwards, so later centred drawing is
			// unaffected.
			float mTextWidth = mValuePaint.measureText(getItemText(mCurrentItem));
			mValuePaint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(mLabel, mCenterX + mTextWidth / 2f + TEXT_SIZE / 4f, mCenterY + mBaseline, mValuePaint);
			mValuePaint.setTextAlign(Paint.Align.CENTER);
		}
	}

	private String getItemText(int index) {
		int mCount = mAdapter.getItemsCount();
		if (isCyclic) {
			index = ((index % mCount) + mCount) % mCount;
		} else if (index < 0 || index >= mCount) {
			return null;
		}
		return mAdapter.getItem(index);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mAdapter == null || mAdapter.getItemsCount() == 0) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = event.getY();
			// Stops scrolling parents from taking over the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// Adds only the movement since the last event, and mLastY is updated each time, so the
			// offsets sum exactly.
			mScrollOffset += event.getY() - mLastY;
			mLastY = event.getY();
			int mItemHeight = getItemHeight();
			// Dragging down brings earlier items to the centre, dragging up later ones.
			while (Math.abs(mScrollOffset) >= mItemHeight) {
				// A positive offset, from a finger moving down, steps to the previous item.
				int mStep = mScrollOffset > 0 ? -1 : 1;
				int mNext = mCurrentItem + mStep;
				// At either end of a non-cyclic list the offset is dropped, so the wheel stops
				// instead of overshooting.
				if (!isCyclic && (mNext < 0 || mNext >= mAdapter.getItemsCount())) {
					mScrollOffset = 0;
					break;
				}
				// Adding the count before % turns -1 into 11 for 12 items. For non-cyclic lists
				// mNext is already in range, so this leaves it unchanged.
				mCurrentItem = (mNext + mAdapter.getItemsCount()) % mAdapter.getItemsCount();
				// Example: item height 48, offset +100. One step back leaves 52, a second leaves
				// 4, and the loop ends with two items moved.
				mScrollOffset += mStep * mItemHeight;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Snaps to the nearest item.
			if (Math.abs(mScrollOffset) > getItemHeight() / 2f) {
				// Example: an offset of +30 with item height 48 is more than 24, so the previous
				// item is chosen; setCurrentItem then wraps or clamps it.
				setCurrentItem(mCurrentItem + (mScrollOffset > 0 ? -1 : 1));
			}
			mScrollOffset = 0;
			invalidate();
			break;
		}
		return true;
	}
}
