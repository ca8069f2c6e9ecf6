/*
 * Collects an account name and an 11-character phone number, checks them locally, and posts a
 * resetPwd request with channel "mobile" through AQueryHandler. The screen closes once the
 * request's callback runs. The AQueryHandler is created in onCreate, before any click can use it.
 */
package com.meltara.zhwj.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.XmlDom;
import com.meltara.zhwj.R;
import com.meltara.zhwj.base.BaseActivity;
import com.meltara.zhwj.core.annotation.ContentById;
import com.meltara.zhwj.core.annotation.ViewById;
import com.meltara.zhwj.core.config.Config;
import com.meltara.zhwj.core.util.MobileUtil;
import com.meltara.zhwj.net.AQueryHandler;
import com.meltara.zhwj.net.URLParam;

@ContentById(R.layout.activity_password_retrieval)
public class PasswordRetrievalActivity extends BaseActivity {

	@ViewById(R.id.edit_user_account)
	EditText mEditUserAccount;
	@ViewById(R.id.edit_user_phone_number)
	EditText mEditUserPhoneNumber;
	/**
	 * The click attribute binds this button to onClickComplate by name, so renaming that method
	 * breaks the binding.
	 */
	@ViewById(click = "onClickComplate", value = R.id.btn_complate)
	Button mBtnComplate;

	AQueryHandler mQuery;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		mQuery = new AQueryHandler(this);
	}

	public void onClickComplate(View v) {
		if (!checkValidation()) {
			return;
		}
		URLParam mParam = new URLParam(this,
				Config.getValue("com.meltara.zhwj.url.base"),
				Config.getValue("com.meltara.zhwj.method.resetPwd"));
		mParam.put("channel", "mobile");
		mParam.put("name", mEditUserAccount.getText().toString());
		mParam.put("value", mEditUserPhoneNumber.getText().toString());
		// The flag and the reset_password_success string id are passed on to AQueryHandler.post;
		// the reply content is never inspected here.
		mQuery.post(true, mParam, R.string.reset_password_success, new AjaxCallback<XmlDom>() {

					@Override
					public void callback(String url, XmlDom object,
							AjaxStatus status) {
						super.callback(url, object, status);
						// Leaves the screen every time the callback runs, whatever the XML says.
						onBackPressed();
					}

				});
	}

	/**
	 * The account only has to be non-empty. The phone number must be non-empty and exactly 11
	 * characters long; its content is not checked, so "abcdefghijk" passes.
	 */
	private boolean checkValidation() {
		boolean ret = false;
		String mAccount = mEditUserAccount.getText().toString();
		if (TextUtils.isEmpty(mAccount)) {
			MobileUtil.showToast(this,
					getResources()
							.getString(R.string.validation_account_not_empty));
		} else {
			String mPhoneNumber = mEditUserPhoneNumber.getText().toString();
			if (TextUtils.isEmpty(mPhoneNumber)) {
				MobileUtil
						.showToast(this,
								getResources()
										.getString(
												R.string.validation_phone_number_not_empty));
			} else if (mPhoneNumber.length() != 11) {
				MobileUtil
						.showToast(this,
								getResources()
										.getString(
												R.string.validation_phone_number_length));
			} else {
				ret = true;
			}
		}
		return ret;
	}
}
