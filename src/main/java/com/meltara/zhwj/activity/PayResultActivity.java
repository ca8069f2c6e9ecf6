/*
 * Shows a fixed payment-success title, message and tip, with the action bar's back button hidden.
 * The close button returns to HomeActivity with FLAG_ACTIVITY_CLEAR_TOP and finishes this screen.
 * The empty back handler makes that button the only way out.
 */
package com.meltara.zhwj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.meltara.zhwj.R;
import com.meltara.zhwj.base.BaseActivity;
import com.meltara.zhwj.core.annotation.ContentById;
import com.meltara.zhwj.core.annotation.ViewById;
import com.meltara.zhwj.view.ActionBar;

@ContentById(R.layout.activity_pay_result)
public class PayResultActivity extends BaseActivity {

	public static final String EXTRA_BOOLEAN_IS_SUCCESS = "extraBooleanIsSuccess";

	@ViewById(R.id.action_bar_pay_result)
	ActionBar mActionBar;
	@ViewById(R.id.text_pay_result)
	TextView mTextPayResult;
	@ViewById(R.id.btn_pay_result)
	Button mBtnPayResult;
	@ViewById(R.id.text_pay_result_tip)
	TextView mTextPayResultTip;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		mActionBar.showBackButton(false);
		String mTextResult = getResources().getString(
				R.string.pay_success);
		mActionBar.setTitle(getResources().getString(
				R.string.pay_success));
		mTextPayResultTip
				.setText(getResources().getString(R.string.pay_success_tip));
		mTextPayResult.setText(mTextResult + "!");
		mBtnPayResult.setText(getResources().getString(R.string.close));
		mBtnPayResult.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The three-argument startActivity also passes the left_in and right_out animation
				// resources.
				startActivity(new Intent(PayResultActivity.this,
						HomeActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), R.anim.left_in,
						R.anim.right_out);
				finish();
			}
		});
	}

	/**
	 * The empty body ignores the back key, so only the close button leaves this screen.
	 */
	@Override
	public void onBackPressed() {
	}
}
