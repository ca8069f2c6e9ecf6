/*
 * Shows the chosen time package and takes a phone number and a verification code. Buying sends a
 * GET request to the mall URL to add the package's minutes to the user's broadband account. The
 * code button only starts a 60-second countdown on mHandler, and that countdown sets the
 * isGetVCode flag checkValidate requires. Dates in the request come from the SpeedInfo server
 * time, not the device clock. The pending countdown messages are removed when the screen is left.
 */
package com.meltara.zhwj.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.XmlDom;
import com.meltara.zhwj.R;
import com.meltara.zhwj.base.BaseActivity;
import com.meltara.zhwj.core.annotation.ContentById;
import com.meltara.zhwj.core.annotation.ViewById;
import com.meltara.zhwj.core.config.Config;
import com.meltara.zhwj.core.util.DialogUtil;
import com.meltara.zhwj.core.util.MobileUtil;
import com.meltara.zhwj.core.util.NumberUtil;
import com.meltara.zhwj.model.SpeedInfo;
import com.meltara.zhwj.model.TimePackage;
import com.meltara.zhwj.model.UserInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@ContentById(R.layout.activity_pay)
@SuppressLint({"HandlerLeak", "SimpleDateFormat"})
public class PayActivity extends BaseActivity {

	// The intent must carry a TimePackage under this key, since onCreate reads its name without a
	// null check.
	public static final String EXTRA_OBJ_TIME_PACKAGE = "extraObjTimePackage";

	@ViewById(R.id.text_time_package_name)
	TextView mTextPackageName;
	@ViewById(R.id.edit_phone_number)
	EditText mEditPhoneNumber;
	@ViewById(R.id.edit_vcode)
	EditText mEditVCode;
	@ViewById(click = "onClickBuy", value = R.id.btn_buy)
	Button mBtnBuy;
	@ViewById(click = "onClickGetVCode", value = R.id.btn_get_vcode)
	Button mBtnGetVCode;

	AQuery mQuery;
	TimePackage mTimePackage;
	UserInfo mUserInfo;
	SpeedInfo mSpeedInfo;
	Dialog mLoadDialog;

	// Set to true on the first countdown tick and never reset.
	boolean isGetVCode;
	// Seconds left in the countdown, started at MAX_DELAY_TIME and decremented once per tick.
	int mTime;
	final int MAX_DELAY_TIME = 60;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mQuery = new AQuery(this);
		mUserInfo = UserInfo.getInstance(this);
		mTimePackage = (TimePackage) getIntent().getSerializableExtra(
				EXTRA_OBJ_TIME_PACKAGE);
		// addTime later reads serverTime from this object, so the extra has to be present before
		// buying.
		mSpeedInfo = (SpeedInfo) getIntent().getSerializableExtra("extraObjSpeedInfo");
		mTextPackageName.setText(mTimePackage.name);
	}

	public void onClickBuy(View v) {
		if (!checkValidate()) {
			return;
		}
		addTime();
	}

	public void onClickGetVCode(View v) {
		// The button is disabled on the first tick, so a second press cannot restart the countdown
		// midway.
		mTime = MAX_DELAY_TIME;
		mHandler.sendEmptyMessage(0);
	}

	private void showDialog() {
		if (mLoadDialog == null) {
			mLoadDialog = DialogUtil.createLoadingDialog(this, null);
		}
		mLoadDialog.show();
	}

	private void closeDialog() {
		if (mLoadDialog != null) {
			mLoadDialog.dismiss();
		}
	}

	private void addTime() {
		showDialog();
		String mUrl = Config.getValue("com.meltara.zhwj.url.mall", "http://203.0.113.10:8888/mall/AppAccountPeriod");
		SimpleDateFormat mSmp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar calendar = Calendar.getInstance();
		// The start date is the server time formatted as yyyy-MM-dd HH:mm:ss. It is URL-encoded
		// because it contains a space and colons.
		calendar.setTimeInMillis(mSpeedInfo.serverTime);
		mUrl += ("?broadbandAccount=" + mUserInfo.lanId);
		mUrl += ("&startDate=" + MobileUtil.URLEncode(mSmp.format(calendar
				.getTime())));
		// The end date is the same moment exactly one calendar year after the start.
		calendar.add(Calendar.YEAR, 1);
		mUrl += ("&endDate=" + MobileUtil.URLEncode(mSmp.format(calendar
				.getTime())));
		mUrl += ("&totalTime=" + String.valueOf(mTimePackage.mins));
		mQuery.ajax(mUrl, XmlDom.class, new AjaxCallback<XmlDom>() {

			@Override
			public void callback(String url, XmlDom object, AjaxStatus status) {
				super.callback(url, object, status);
				System.out.println(url);
				System.out.println(object);
				try {
					// A null reply or a successful value other than 1 shows pay_faile. The finally
					// block closes the dialog on every outcome, including a parse exception.
					if (object != null
							&& NumberUtil.toInt(object.tag("successful")
									.text()) == 1) {
						startActivity(new Intent(PayActivity.this,
								PayResultActivity.class));
					} else {
						MobileUtil
								.showToast(
										PayActivity.this,
										getResources().getString(
												R.string.pay_faile));
					}
				} catch (Exception e) {
					MobileUtil.showToast(PayActivity.this,
							getResources().getString(R.string.pay_faile));
				} finally{
					closeDialog();
				}
			}

			@Override
			public void failure(int code, String message) {
				super.failure(code, message);
				// Transport failures show request_error rather than pay_faile.
				MobileUtil.showToast(PayActivity.this,
						getResources().getString(R.string.request_error));
				closeDialog();
			}
		});
	}

	// The checks run in this order: phone empty, phone not 11 characters, countdown never started,
	// code empty. Only the first failure is reported.
	public boolean checkValidate() {
		boolean ret = false;
		String mPhoneNumber = mEditPhoneNumber.getText().toString();
		String mVCode = mEditVCode.getText().toString();
		if (TextUtils.isEmpty(mPhoneNumber)) {
			MobileUtil.showToast(this,
					getResources().getString(
							R.string.validation_phone_number_not_empty));
		} else if (mPhoneNumber.length() != 11) {
			MobileUtil
					.showToast(this,
							getResources().getString(
									R.string.validation_phone_number_length));
		} else if (!isGetVCode) {
			MobileUtil
					.showToast(this, getResources().getString(
							R.string.validation_vcode_get));
		} else if (TextUtils.isEmpty(mVCode)) {
			MobileUtil
					.showToast(this, getResources().getString(
							R.string.valitation_enter_vcode));
		} else {
			ret = true;
		}
		return ret;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Removes queued ticks so the countdown stops updating the button after leaving.
		if (mHandler != null) {
			mHandler.removeMessages(0);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mHandler != null) {
			mHandler.removeMessages(0);
		}
	}

	// When the first tick finds mTime at 60, it disables the button and sets isGetVCode. Each tick
	// shows the current value, then decrements it and schedules the next tick 1000 ms later, so
	// labels 60 down to 1 appear. The tick that finds 0 re-enables the button and restores its
	// text.
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (mTime == MAX_DELAY_TIME) {
				mBtnGetVCode.setEnabled(false);
				isGetVCode = true;
			}
			if (mTime <= 0) {
				mBtnGetVCode.setEnabled(true);
				mBtnGetVCode.setText("获取验证码");
				mHandler.removeMessages(0);
			} else {
				mBtnGetVCode.setText(String.format("重新获取(%d)", mTime--));
				mHandler.sendEmptyMessageDelayed(0, 1000);
			}
		};
	};
}
