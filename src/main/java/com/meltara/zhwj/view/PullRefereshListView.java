/*
 * The header's top padding is the single control. At -height the header is hidden, at 0 it shows
 * fully, and values in between follow the drag. onTouchEvent keeps two flags: isPulling marks a
 * drag begun or resumed at the list top, and isRefreshing marks a wait on the listener. While
 * isRefreshing is set, pulls are ignored entirely. The owner must call onRefreshComplete after
 * reloading, or the header stays open and no new pull is accepted.
 */
package com.meltara.zhwj.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meltara.zhwj.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 下拉刷新列表: the header is the list's first row (so item positions start at 1), hidden until the
 * list is pulled down from its top; released past its height it calls the refresh listener.
 */
public class PullRefereshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	/** The header follows the finger at this fraction of the drag. */
	static final float RATIO = 0.5f;

	View mHeaderView;
	ImageView mImgArrow;
	ProgressBar mProgressBar;
	TextView mTextTips;
	TextView mTextLastUpdated;
	int mHeaderHeight;

	OnRefreshListener mOnRefreshListener;
	boolean isRefreshing;
	boolean isPulling;
	float mStartY;

	public PullRefereshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeaderView = LayoutInflater.from(context).inflate(R.layout.ui_pull_referesh_list_view_header, this, false);
		mImgArrow = (ImageView) mHeaderView.findViewById(R.id.head_arrowImageView);
		mProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.head_progressBar);
		mTextTips = (TextView) mHeaderView.findViewById(R.id.head_tipsTextView);
		mTextLastUpdated = (TextView) mHeaderView.findViewById(R.id.head_lastUpdatedTextView);
		// Measured unconstrained before being attached, so its natural height is known for the
		// hiding offset.
		mHeaderView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeaderHeight = mHeaderView.getMeasuredHeight();
		setHeaderPadding(-mHeaderHeight);
		// Added in the constructor, before any adapter is set, as older ListView versions require;
		// the false makes it unselectable.
		addHeaderView(mHeaderView, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	/**
	 * Hides the header again once the reload is done.
	 */
	public void onRefreshComplete() {
		isRefreshing = false;
		isPulling = false;
		mProgressBar.setVisibility(View.GONE);
		mImgArrow.setVisibility(View.VISIBLE);
		mTextTips.setText("下拉刷新");
		mTextLastUpdated.setText("最近更新:" + new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
		setHeaderPadding(-mHeaderHeight);
	}

	private void setHeaderPadding(int top) {
		// Skips setPadding when nothing changes, avoiding a relayout on every move event.
		if (mHeaderView.getPaddingTop() == top) {
			return;
		}
		mHeaderView.setPadding(mHeaderView.getPaddingLeft(), top, mHeaderView.getPaddingRight(), mHeaderView.getPaddingBottom());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isRefreshing) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mStartY = ev.getY();
				// A pull can only start while the header row, position 0, is the first visible
				// one.
				isPulling = getFirstVisiblePosition() == 0;
				break;
			case MotionEvent.ACTION_MOVE:
				// If the list scrolls back to its top mid-gesture, the pull starts from this
				// point, so earlier travel is not counted.
				if (!isPulling && getFirstVisiblePosition() == 0) {
					isPulling = true;
					mStartY = ev.getY();
				}
				if (isPulling) {
					// Example: with a 100 px header, a finger 260 px down gives mPull 130. The
					// padding becomes 30, and the tip reads "松开刷新" because 130 >= 100.
					int mPull = (int) ((ev.getY() - mStartY) * RATIO);
					if (mPull > 0) {
						setHeaderPadding(mPull - mHeaderHeight);
						mTextTips.setText(mPull >= mHeaderHeight ? "松开刷新" : "下拉刷新");
						// Pins the list at its top and consumes the move, so the list does not
						// scroll while the header grows.
						setSelection(0);
						return true;
					}
					// Dragging back above the start point hides the header and lets the list
					// scroll normally.
					setHeaderPadding(-mHeaderHeight);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (isPulling) {
					isPulling = false;
					int mPull = (int) ((ev.getY() - mStartY) * RATIO);
					// Only a real release past the header height starts a refresh. A cancel or a
					// shorter pull hides the header again.
					if (ev.getAction() == MotionEvent.ACTION_UP && mPull >= mHeaderHeight) {
						isRefreshing = true;
						setHeaderPadding(0);
						mImgArrow.setVisibility(View.GONE);
						mProgressBar.setVisibility(View.VISIBLE);
						mTextTips.setText("正在刷新...");
						if (mOnRefreshListener != null) {
							mOnRefreshListener.onRefresh();
						} else {
							// With no listener, nothing would ever end the refresh, so it ends at
							// once.
							onRefreshComplete();
						}
					} else {
						setHeaderPadding(-mHeaderHeight);
					}
					if (mPull > 0) {
						// The release ended a pull, not a tap on a row.
						ev.setAction(MotionEvent.ACTION_CANCEL);
					}
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}
}
