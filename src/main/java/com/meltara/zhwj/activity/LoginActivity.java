/*
 * Checks an account and password locally, then sends an auth request through AQueryHandler and
 * copies the user fields from the XML reply into the shared UserInfo instance. When bindStatus is
 * 1, a second speed-up request fills the rate fields before the user is saved and HomeActivity
 * opens. For any other bindStatus the user is saved right away. The loading dialog opens at the
 * start of a login click, and every exit path of both requests has to dismiss it. onResume fills
 * the account field from the "userName" extra or, failing that, from the stored user name.
 */
package com.meltara.zhwj.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.XmlDom;
import com.meltara.zhwj.R;
import com.meltara.zhwj.base.BaseActivity;
import com.meltara.zhwj.base.BaseApp;
import com.meltara.zhwj.core.annotation.ContentById;
import com.meltara.zhwj.core.annotation.ViewById;
import com.meltara.zhwj.core.config.Config;
import com.meltara.zhwj.core.util.DialogUtil;
import com.meltara.zhwj.core.util.MobileUtil;
import com.meltara.zhwj.core.util.NumberUtil;
import com.meltara.zhwj.model.UserInfo;
import com.meltara.zhwj.net.AQueryHandler;
import com.meltara.zhwj.net.URLParam;

import java.util.List;

import org.apache.log4j.Logger;

@ContentById(R.layout.activity_login)
public class LoginActivity extends BaseActivity {

	@ViewById(R.id.chk_toggle_password)
	CheckBox mChkTogglePassword;
	@ViewById(R.id.edit_user_account)
	EditText mEditUserAccount;
	@ViewById(R.id.edit_user_password)
	EditText mEditUserPassword;
	@ViewById(click = "onForgotPasswordClick", value = R.id.text_forgot_password)
	TextView mTextForgotPassword;
	@ViewById(click = "onRegisterClick", value = R.id.btn_register)
	Button mBtnRegister;
	@ViewById(click = "onLoginClick", value = R.id.btn_login)
	Button mBtnLogin;

	/**
	 * Created once in init and reused for both the auth request and the speed-up request.
	 */
	AQueryHandler mQuery;
	/**
	 * Shared instance from UserInfo.getInstance; the callbacks write its fields and persist them
	 * with clear followed by save.
	 */
	UserInfo mUserInfo;
	Dialog mLoadingDialog;
	ProgressDialog mProgressDialog;

	final Logger mLogger = Logger.getLogger("AQueryHandler");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		mQuery = new AQueryHandler(this);
		mUserInfo = UserInfo.getInstance(this);
		// Checked means the password is shown as plain text; unchecked puts back the masked form.
		mChkTogglePassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						mEditUserPassword.setTransformationMethod(isChecked ? HideReturnsTransformationMethod
										.getInstance() : PasswordTransformationMethod
										.getInstance());
						// Puts the cursor back at the end of the text after the transformation
						// method is swapped.
						mEditUserPassword.setSelection(mEditUserPassword
								.getText().toString().length());
						// The label names the opposite action, so while the password is visible
						// the box reads hidden_password.
						mChkTogglePassword
								.setText(getResources()
										.getString(
												isChecked ? R.string.hidden_password
														: R.string.show_password));
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, so the intent extra wins over the stored name; if both are
		// empty, whatever is typed stays.
		String mUserName = getIntent().getStringExtra("userName");
		if (!TextUtils.isEmpty(mUserName)) {
			mEditUserAccount.setText(mUserName);
		} else if (!TextUtils.isEmpty(mUserInfo.name)) {
			mEditUserAccount.setText(mUserInfo.name);
		}
	}

	/**
	 * 点击跳转忘记密码页面 <br/>
	 * 
	 * @param v
	 */
	public void onForgotPasswordClick(View v) {
		startActivity(new Intent(this, PasswordRetrievalActivity.class));
	}

	/**
	 * 点击跳转注册页面<br/>
	 * 
	 * @param v
	 */
	public void onRegisterClick(View v) {
		startActivity(new Intent(this, RegisterActivity.class));
	}

	public void onLoginClick(View v) {
		if (!checkValidation()) {
			return;
		}
		showLoading();
		URLParam mParam = new URLParam(this,
				Config.getValue("com.meltara.zhwj.url.base"),
				Config.getValue("com.meltara.zhwj.method.auth"));
		mParam.put("authType", "CNCP");
		mParam.put("name", mEditUserAccount.getText().toString());
		mParam.put("passwd", mEditUserPassword.getText()
				.toString());
		mQuery.ajax(mParam, new AjaxCallback<XmlDom>() {

			@Override
			public void callback(String url, XmlDom object, AjaxStatus status) {
				super.callback(url, object, status);
				try {
					// Any value other than 1 counts as a failure. A null reply or a missing tag
					// throws, and the catch shows request_error instead.
					if (NumberUtil.toInt(object.tag("successful").text()) != 1) {
						MobileUtil.showToast(LoginActivity.this, object
								.tag("errorMsg").text());
						closeLoading();
					} else {
						// On success the dialog stays open, because queryCanSpeedUpInfo is the
						// step that closes it.
						mUserInfo.id = object.tag("uid").text();
						mUserInfo.lanId = object.tag("lanid").text();
						mUserInfo.name = object.tag("uname").text();
						mUserInfo.bindStatus = NumberUtil.toInt(object.tag(
								"bindStatus").text());
						// The password is taken from the input field, not from the reply.
						mUserInfo.password = mEditUserPassword.getText()
								.toString();
						queryCanSpeedUpInfo();
					}
				} catch (Exception e) {
					MobileUtil.showToast(LoginActivity.this, getResources()
							.getString(R.string.request_error));
					closeLoading();
				}
			}

			@Override
			public void failure(int code, String message) {
				super.failure(code, message);
				// Network failures only dismiss the dialog; no message is shown here.
				closeLoading();
			}
		});
	}

	private void showLoading() {
		// Created lazily on the first login attempt and reused after that.
		if (mLoadingDialog == null) {
			mLoadingDialog = DialogUtil.createLoadingDialog(this, null);
		}
		mLoadingDialog.show();
	}

	private void closeLoading() {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}
	}

	private void queryCanSpeedUpInfo() {
		// Any bindStatus other than 1 skips the speed-up request. The user is saved and
		// HomeActivity opens straight away, and only this path hands the activity to BaseApp.put.
		if (mUserInfo.bindStatus != 1) {
			closeLoading();
			mUserInfo.clear(this);
			mUserInfo.save(this);
			startActivity(new Intent(this, HomeActivity.class));
			((BaseApp) getApplication()).put(this);
			return;
		}
		URLParam mParam = new URLParam(this,
				Config.getValue("com.meltara.zhwj.url.speedUp"),
				Config.getValue("com.meltara.zhwj.method.initializeSpeedup"));
		mParam.put("uid", mUserInfo.id);
		mParam.put("lanId", mUserInfo.lanId);
		mQuery.ajax(mParam, new AjaxCallback<XmlDom>() {

			@Override
			public void callback(String url, XmlDom object, AjaxStatus status) {
				super.callback(url, object, status);
				// Closing the dialog before parsing means every reply, including a malformed one,
				// dismisses it.
				closeLoading();
				try {
					if (NumberUtil.toInt(object.tag("successful").text()) != 1) {
						MobileUtil.showToast(LoginActivity.this, object
								.tag("errorMsg").text());
					} else {
						// Only the first tisuRate element is read. An empty list shows login_faile
						// and leaves the user on this screen without saving.
						List<XmlDom> mListDom = object.tag("listTisuRate")
								.tags("tisuRate");
						if (mListDom.size() == 0) {
							MobileUtil.showToast(LoginActivity.this,
									getResources()
											.getString(R.string.login_faile));
						} else {
							mUserInfo.tisuRateDesc = NumberUtil
									.toLong(mListDom.get(0).attr(
											"tisuRateDesc"));
							// RealRate is read from the top level of the reply, not from the list
							// element.
							mUserInfo.realRate = NumberUtil.toLong(object.tag(
									"RealRate").text());
							mUserInfo.clear(LoginActivity.this);
							mUserInfo.save(LoginActivity.this);
							startActivity(new Intent(LoginActivity.this,
									HomeActivity.class));
						}
					}
				} catch (Exception e) {
					MobileUtil.showToast(LoginActivity.this, getResources()
							.getString(R.string.request_error));
				}
			}

			@Override
			public void failure(int code, String message) {
				super.failure(code, message);
				closeLoading();
			}
		});
	}

	/**
	 * The first failing check shows its toast and returns false. For the account the order is
	 * empty, shorter than 6, special characters; for the password it is Chinese, empty, length
	 * outside 6 to 16. For example, account "abc" stops at the length check, and a 17-character
	 * password fails the last check.
	 */
	private boolean checkValidation() {
		boolean ret = false;
		String mAccount = mEditUserAccount.getText().toString();
		if (TextUtils.isEmpty(mAccount)) {
			MobileUtil.showToast(this,
					getResources()
							.getString(R.string.validation_account_not_empty));
		} else if (mAccount.length() < 6) {
			MobileUtil.showToast(this,
					getResources().getString(
							R.string.validation_account_length_in));
		} else if (MobileUtil.isSpecialChar(mAccount)) {
			MobileUtil.showToast(this, getResources()
					.getString(R.string.validation_account_length));
		} else {
			String mPassword = mEditUserPassword.getText().toString();
			if (MobileUtil.isChinese(mPassword)) {
				MobileUtil.showToast(this, getResources().getString(
						R.string.validation_password_not_chinese));
			} else if (TextUtils.isEmpty(mPassword)) {
				MobileUtil.showToast(this, getResources().getString(
						R.string.validation_password_not_empty));
			} else if (mPassword.length() < 6 || mPassword.length() > 16) {
				MobileUtil.showToast(this, getResources().getString(
						R.string.validation_password_length));
			} else {
				ret = true;
			}
		}
		return ret;
	}

	@Override
	public void onBackPressed() {
		((BaseApp) getApplication()).clear();
		super.onBackPressed();
	}

}
