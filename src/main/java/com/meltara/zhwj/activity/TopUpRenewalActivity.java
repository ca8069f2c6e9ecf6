/*
 * Top-up and renewal menu with two entries, each opening its own screen without passing any data.
 */
package com.meltara.zhwj.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.meltara.zhwj.R;
import com.meltara.zhwj.base.BaseActivity;
import com.meltara.zhwj.core.annotation.ContentById;
import com.meltara.zhwj.core.annotation.ViewById;

/**
 * @Description:充值续费界面
 */
@ContentById(R.layout.activity_top_up_renewal)
public class TopUpRenewalActivity extends BaseActivity {

	/**
	 * The click attribute names the handler as a string, so renaming either side breaks the tap.
	 */
	@ViewById(click = "onPhoneTopUpClick", value = R.id.llayout_phone_top_up)
	LinearLayout mLayoutPhoneTopUp;

	@ViewById(click = "onNewBroadbandClick", value = R.id.llayout_new_broadband)
	LinearLayout mLayoutNewBroadband;

	/**
	 * 手机充值点击事件
	 * 
	 * @param v
	 */
	public void onPhoneTopUpClick(View v) {
		// This screen is not finished, so back returns here from the top-up screen.
		startActivity(new Intent(TopUpRenewalActivity.this, PhoneTopUpActivity.class));
	}

	/**
	 * 新装宽带点击事件
	 * 
	 * @param v
	 */
	public void onNewBroadbandClick(View v) {
		startActivity(new Intent(TopUpRenewalActivity.this, NewBroadbandActivity.class));
	}
}
