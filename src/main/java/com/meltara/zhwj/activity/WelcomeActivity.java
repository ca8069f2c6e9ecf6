/*
 * Shows the first screen in fLayout_welcome. It uses a launch fragment when a shared-preference
 * flag is set, and the intro page fragment otherwise.
 */
package com.meltara.zhwj.activity;

import android.os.Bundle;
import android.os.Handler;

import com.meltara.zhwj.R;
import com.meltara.zhwj.base.BaseFragmentActivity;
import com.meltara.zhwj.core.annotation.ContentById;
import com.meltara.zhwj.core.util.MobileUtil;
import com.meltara.zhwj.fragment.WelcomeLaunchFragment;
import com.meltara.zhwj.fragment.WelcomePageFragment;
import com.meltara.zhwj.model.UserInfo;
import com.meltara.zhwj.net.AQueryHandler;

@ContentById(R.layout.activity_welcome)
public class WelcomeActivity extends BaseFragmentActivity
{
	/**
	 * Preference file name and key that init reads for the flag choosing the fragment.
	 */
	public static final String SP_ACTIVIE = "spActivie";
	public static final String SP_PARAM_IS_ACTIVIE = "isActivie";
	
	UserInfo mUserInfo;
	
	AQueryHandler mQuery;
	
	Handler mHandler;
	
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
		// The flag defaults to false, so a first run with no stored value shows
		// WelcomePageFragment.
		boolean isActivie = (Boolean) MobileUtil.getShareValue(this, SP_ACTIVIE, SP_PARAM_IS_ACTIVIE, false);
		// replace, not add, so the launch or intro fragment is the only one in fLayout_welcome.
		// A recreated screen keeps the one restored with its pages.
		if (getSupportFragmentManager().findFragmentById(R.id.fLayout_welcome) == null) {
			getSupportFragmentManager().beginTransaction().replace(R.id.fLayout_welcome, isActivie ? WelcomeLaunchFragment.getInstance() : WelcomePageFragment.getInstance())
					.commit();
		}
	}
	
	/**
	 * Every transition requested by this activity is replaced by 0, 0, which means no animation,
	 * whatever animations the caller passes.
	 */
	@Override
	public void overridePendingTransition(int enterAnim, int exitAnim)
	{
		super.overridePendingTransition(0, 0);
	}
}
