/*
 * Displays the current user's name and binding state from the UserInfo singleton, and offers
 * logout. An unbound user sees placeholder account text and a tappable row that opens the binding
 * screen. A bound user sees the lanId and a fixed points value. A receiver registered in init and
 * unregistered in onDestroy redraws the bound display when the refresh action arrives.
 */
package com.meltara.zhwj.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltara.zhwj.R;
import com.meltara.zhwj.base.BaseActivity;
import com.meltara.zhwj.core.annotation.ContentById;
import com.meltara.zhwj.core.annotation.ViewById;
import com.meltara.zhwj.model.UserInfo;
import com.meltara.zhwj.net.AQueryHandler;

/***
 * 个人中心界面
 */
@ContentById(R.layout.activity_user_center)
public class UserCeneterActivity extends BaseActivity
{
	/**
	 * Action that makes the receiver below reload UserInfo and redraw the account and points
	 * texts.
	 */
	public static final String BROADCAST_RECEIVER_REFRESH = "broadcastReceiverUserRefresh";
	
	UserInfo mUserInfo;
	
	@ViewById(R.id.text_user_name)
	TextView mTextUserName;
	
	@ViewById(R.id.text_broadband_account)
	TextView mTextAccount;
	
	@ViewById(R.id.text_user_point)
	TextView mTextUserPoint;
	
	@ViewById(R.id.llayout_bind_group)
	LinearLayout mLlayoutBind;
	
	@ViewById(value=R.id.btn_logout, click="onClickLogout")
	Button mBtnLogout;
	
	AQueryHandler mQuery;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		init();
	}
	
	/**
	 * 初始化
	 */
	private void init()
	{
		mUserInfo = UserInfo.getInstance(this);
		mQuery = new AQueryHandler(this);
		
		mTextUserName.setText(mUserInfo.name);
		
		// Any bindStatus other than 1 counts as unbound; the bind row gets its click listener only
		// in this branch.
		if(mUserInfo.bindStatus != 1)
		{
			mTextAccount.setText(getResources().getString(R.string.to_be_bind));
			
			mLlayoutBind.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent mIntent = new Intent(UserCeneterActivity.this, BindingAccountActivity.class);
					mIntent.putExtra("userId", mUserInfo.id);
					mIntent.putExtra("isRegister", false);
					startActivity(mIntent);
				}
			});
		}
		else
		{
			// The points text is a fixed value, not read from UserInfo.
			mTextUserPoint.setText("300");
			mTextAccount.setText(mUserInfo.lanId);
		}
		
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(BROADCAST_RECEIVER_REFRESH);
		this.registerReceiver(mBroadcastReceiver, mFilter);
	}

	public void onClickLogout(View view)
	{
		Intent mIntent = new Intent(UserCeneterActivity.this, LoginActivity.class);
		// CLEAR_TOP removes activities above an existing LoginActivity in the task, and finish
		// then drops this one as well.
		mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(mIntent);
		finish();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		this.unregisterReceiver(mBroadcastReceiver);
	}
	
	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if(intent.getAction().equalsIgnoreCase(BROADCAST_RECEIVER_REFRESH))
			{
				// Reloads the singleton and always shows the bound layout, whatever bindStatus now
				// holds; any listener set on the bind row in init stays attached.
				mUserInfo = UserInfo.getInstance(UserCeneterActivity.this);
				mTextUserPoint.setText("300");
				mTextAccount.setText(mUserInfo.lanId);
			}
		}
	};
}
