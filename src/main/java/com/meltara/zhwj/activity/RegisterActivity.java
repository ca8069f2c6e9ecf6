/*
 * Collects an account name, password and phone number, checks them locally, and posts them as a
 * registration request. onCreate runs init, which creates mQuery and wires the show-password
 * toggle. The next-step button calls onNextStepClick, which sends only when checkValidation
 * passes. The reply's callback opens BindingAccountActivity with the returned uid and the
 * credentials just typed, so the new user can move straight on to binding.
 */
package com.meltara.zhwj.activity;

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

/**
 * @Title: RegisterActivity.java 
 *  账号注册界面
 */
@ContentById(R.layout.activity_register)
public class RegisterActivity extends BaseActivity {

	@ViewById(R.id.edit_user_account)
	EditText mEditUserAccount;
	
	@ViewById(R.id.edit_user_password)
	EditText mEditUserPassword;
	
	@ViewById(R.id.edit_user_phone_number)
	EditText mEditUserPhoneNumber;
	
	@ViewById(R.id.chk_toggle_password)
	CheckBox mChkTogglePassword;
	
	/**
	 * The click attribute names onNextStepClick as a string, so the method name and this value
	 * must be kept in step when renaming.
	 */
	@ViewById(click = "onNextStepClick",value = R.id.btn_next_step)
	Button mBtnNextStep;
	
	//异步查询对象
	AQueryHandler mQuery;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init reads the annotated view fields directly, so it must stay after super.onCreate.
		init();
	}
	
	/**
	 * 初始化View
	 */
	private void init() {
		mQuery = new AQueryHandler(this);
		mChkTogglePassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Checked shows the password as plain text; unchecked masks it again.
				mEditUserPassword.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
				// Swapping the transformation method can move the cursor, so it is put back at the
				// end of the typed text.
				mEditUserPassword.setSelection(mEditUserPassword.getText().toString().length());
				// The label names what the next tap will do: hidden_password while the text is
				// visible, show_password while it is masked.
				mChkTogglePassword.setText(getResources().getString(isChecked ? R.string.hidden_password : R.string.show_password));
			}
		});
	}

	/**
	 * 点击下一步操作
	 * @param v
	 */
	public void onNextStepClick(View v){
		if(checkValidation()){
			//请求注册
			URLParam mParam = new URLParam(this, Config.getValue("com.meltara.zhwj.url.base"), Config.getValue("com.meltara.zhwj.method.register"));
			mParam.put("name", mEditUserAccount.getText().toString());
			mParam.put("passwd", mEditUserPassword.getText().toString());
			mParam.put("mobile", mEditUserPhoneNumber.getText().toString());
			// The success string resource and this callback go to AQueryHandler.post; the
			// callback's own work runs after super.callback returns.
			mQuery.post(true, mParam, R.string.register_success,new AjaxCallback<XmlDom>(){
				@Override
				public void callback(String url, XmlDom object,
						AjaxStatus status) {
					super.callback(url, object, status);
					Intent mIntent = new Intent(RegisterActivity.this, BindingAccountActivity.class);
					// The new account id is read from the uid element of the XML reply, while the
					// name and password are read again from the input fields.
					mIntent.putExtra("userId", object.tag("uid").text());
					// isRegister marks for BindingAccountActivity that it was opened from
					// registration.
					mIntent.putExtra("isRegister", true);
					mIntent.putExtra("userName", mEditUserAccount.getText().toString());
					mIntent.putExtra("userPwd", mEditUserPassword.getText().toString());
					startActivity(mIntent);
				}
			});
		}
	}
	
	
	/**
	 * 有效性验证
	 * @return
	 */
	private boolean checkValidation(){
		// Stays false unless every rule passes; each failing branch shows one toast and stops, so
		// only the first problem is reported.
		boolean isValidation = false;
		String mAccount = mEditUserAccount.getText().toString();
		if(TextUtils.isEmpty(mAccount)){
			MobileUtil.showToast(	RegisterActivity.this, 	getResources().getString(R.string.validation_account_not_empty));
		}else if (mAccount.trim().length() < 6) {
			MobileUtil.showToast(	RegisterActivity.this, 	getResources().getString(R.string.validation_account_length_in));
		}else if (MobileUtil.isSpecialChar(mAccount)) {
			MobileUtil.showToast(	RegisterActivity.this, 	getResources().getString(R.string.validation_account_length));
		} else {
			String mPassword = mEditUserPassword.getText().toString();
			// The Chinese-character check runs before the empty check, so an empty password
			// reaches the next branch only when isChinese returns false for it.
			if(MobileUtil.isChinese(mPassword)){
				MobileUtil.showToast(	RegisterActivity.this, 	getResources().getString(R.string.validation_password_not_chinese));
			}else if(TextUtils.isEmpty(mPassword)){
				MobileUtil.showToast(	RegisterActivity.this, 	getResources().getString(R.string.validation_password_not_empty));
			} else if (mPassword.length() < 6 || mPassword.length() > 16) {
				MobileUtil.showToast(	RegisterActivity.this, 	getResources().getString(R.string.validation_password_length));
			} else {
				String mPhoneNumber = mEditUserPhoneNumber.getText().toString();
				if(TextUtils.isEmpty(mPhoneNumber)){
					MobileUtil.showToast(	RegisterActivity.this, 	getResources().getString(R.string.validation_phone_number_not_empty));
				}else if (mPhoneNumber.length() != 11) {
					MobileUtil.showToast(	RegisterActivity.this, 	getResources().getString(R.string.validation_phone_number_length));
				} else {
					isValidation = true;
				}
			}
		}
		return isValidation;
	}

}
