/*
 * Custom title bar that inflates view_action_bar into itself and exposes a back button, a title
 * and a right-hand action button. The title can come from the ActionBar_title XML attribute or
 * from setTitle. By default a back click calls onBackPressed on the hosting Activity.
 * setBackClickListener replaces that handler, and setOnBackPressed installs it again.
 */
package com.meltara.zhwj.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltara.zhwj.R;

/** 
 * @comment 自定义顶部栏
 */
public class ActionBar extends RelativeLayout {
	
	boolean isShowBack;
	Context mContext;
	View mViewActionBar;
	Button mBtnAction;
	ImageButton mImBtnBack;
	TextView mTextTitle;

	public ActionBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	public ActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	private void init(Context ct, AttributeSet attrs, int defStyle) {
		// Reads only the title attribute. The array is recycled before any views exist, so the
		// title waits in a local until the text view is found.
		TypedArray typedArray = ct.obtainStyledAttributes(attrs, R.styleable.ActionBar, defStyle, 0);
		String mTitle = typedArray.getString(R.styleable.ActionBar_title);
		typedArray.recycle();
		mContext = ct;
		// Inflated with a null parent and then added, so the layout params come from addView
		// rather than from the XML root.
		mViewActionBar = LayoutInflater.from(ct).inflate(R.layout.view_action_bar, null);
		addView(mViewActionBar);
		mImBtnBack = (ImageButton) mViewActionBar.findViewById(R.id.action_bar_back);
		mBtnAction = (Button) mViewActionBar.findViewById(R.id.action_bar_action);
		mTextTitle = (TextView) mViewActionBar.findViewById(R.id.action_bar_title);
		if (!TextUtils.isEmpty(mTitle)) {
			mTextTitle.setText(mTitle);
		}
		// Installs the default back behaviour. It needs mContext set above and does nothing when
		// the context is not an Activity.
		setOnBackPressed();
	}

	/**
	 * 设置ActionBar显示的主标题
	 * 
	 * @param title
	 */
	public void setTitle(String title) {
		mTextTitle.setText(title);
	}

	/**
	 * 是否显示退回按钮
	 */
	public void showBackButton(boolean isShow) {
		isShowBack = isShow;
		// GONE frees the button's space, unlike hideActionItem, which keeps it.
		mImBtnBack.setVisibility(isShowBack ? View.VISIBLE
				: View.GONE);
	}

	/**
	 * 给ActionBar退回键添加监听
	 * 
	 * @param listener
	 */
	public void setBackClickListener(View.OnClickListener listener) {
		// Replaces any earlier listener, including the default back handler.
		mImBtnBack.setOnClickListener(listener);
	}
	
	/**
	 * 监听返回按钮默认执行activity的返回事件
	 */
	public void setOnBackPressed() {
		if(mContext != null && mContext instanceof Activity) {
			mImBtnBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((Activity)mContext).onBackPressed();
				}
			});
		}
	}

	/**
	 * 给ActionBar右侧按钮添加监听
	 * 
	 * @param listener
	 */
	public void setActionItemOnClickListener(View.OnClickListener listener) {
		mBtnAction.setOnClickListener(listener);
	}
	
	/**
	 * 设置右侧按钮title
	 * 
	 * @param title
	 */
	public void setActionItemTitle(String title) {
		// Setting a title also makes the button visible.
		mBtnAction.setVisibility(View.VISIBLE);
		mBtnAction.setText(title);
	}
	
	/**
	 * 得到右侧按钮title
	 */
	public String getActionItemTitle() {
		return mBtnAction.getText().toString();
	}
	
	/**
	 * 隐藏ActionBar右侧按钮
	 */
	public void hideActionItem() {
		// INVISIBLE keeps the button's space, so the rest of the layout does not move.
		mBtnAction.setVisibility(View.INVISIBLE);
	}

	/**
	 * 显示ActionBar右侧按钮
	 */
	public void showActionItem() {
		mBtnAction.setVisibility(View.VISIBLE);
	}
}
