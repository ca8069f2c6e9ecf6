/*
 * Binds a broadband account either during registration (isRegister) or for an already stored user.
 * onClickBindComplate validates the fields and sends the bind request; any non-null reply waits
 * 1.5 s. During registration it then calls login(true), which continues to queryCanSpeedUpInfo on
 * success; otherwise it calls queryCanSpeedUpInfo directly. queryCanSpeedUpInfo fills mUserInfo
 * with rate data, saves it, sends refresh broadcasts and leaves the screen. Skipping during
 * registration calls login(false), which saves and opens HomeActivity. mUserInfo is the state each
 * step writes into, and failures during registration return to LoginActivity.
 */
package com.meltara.zhwj.activity;

import android.app.Dialog;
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
import com.meltara.zhwj.core.util.DialogUtil;
import com.meltara.zhwj.core.util.MobileUtil;
import com.meltara.zhwj.core.util.NumberUtil;
import com.meltara.zhwj.model.UserInfo;
import com.meltara.zhwj.net.AQueryHandler;
import com.meltara.zhwj.net.URLParam;
import com.meltara.zhwj.view.ActionBar;

import java.util.List;

import org.apache.log4j.Logger;

@ContentById(R.layout.activity_binding_account)
public class BindingAccountActivity extends BaseActivity {

	@ViewById(R.id.action_bar_bind)
	ActionBar mActionBar;
	@ViewById(R.id.edit_broadband_account)
	EditText mEditBroadbandAccount;
	@ViewById(R.id.edit_broadband_password)
	EditText mEditBroadbandPassword;
	@ViewById(R.id.chk_toggle_password)
	CheckBox mChkTogglePassword;
	@ViewById(value = R.id.btn_bind_complate, click = "onClickBindComplate")
	Button mBtnBindComplate;
	Dialog mLoadingDialog;
	
	AQueryHandler mQuery;
	
	final Logger mLogger = Logger.getLogger("AQueryHandler");
	
	public static final int BIND_RESULT_CODE = 5001;
	
	UserInfo mUserInfo;
	/**
	 * True when this screen is part of registration. It is read from the intent in init and
	 * decides every exit route.
	 */
	boolean isRegister;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		mQuery = new AQueryHandler(this);

		mChkTogglePassword
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// HideReturnsTransformationMethod shows the password as plain text and
						// PasswordTransformationMethod masks it. The setSelection call keeps the
						// cursor at the end after the swap.
						mEditBroadbandPassword
								.setTransformationMethod(isChecked ? HideReturnsTransformationMethod
										.getInstance()
										: PasswordTransformationMethod
												.getInstance());
						mEditBroadbandPassword.setSelection(mEditBroadbandPassword.getText()
								.toString().length());
						
						// The label names the next action: "hide" while the password is visible,
						// "show" while it is masked.
						mChkTogglePassword.setText(getResources().getString(isChecked?R.string.hidden_password:R.string.show_password));
					}
				});
		
		// A missing extra defaults to true, so the registration flow is assumed.
		isRegister = getIntent().getBooleanExtra("isRegister", true);
		// Registration starts from an empty UserInfo and turns the action item into "skip", which
		// logs in without binding. Otherwise the stored user is loaded and updated in place.
		if(isRegister){
			mUserInfo = new UserInfo() ;
			mActionBar.setActionItemTitle(getResources().getString(R.string.skip));
			mActionBar.setActionItemOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					login(false);
				}
			});
			
			mActionBar.setBackClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		} else {
			mUserInfo = UserInfo.getInstance(this) ;
		}
	}

	/**
	 * The credentials come from the intent extras userName and userPwd, not from the edit fields.
	 * isBind is true only when login follows a completed bind, and only then is the speed-up query
	 * run.
	 */
	private void login(final boolean isBind){
		final String mUserName= getIntent().getStringExtra("userName");
		final String mUserPwd = getIntent().getStringExtra("userPwd");
		
		URLParam mParam = new URLParam(this, Config.getValue("com.meltara.zhwj.url.base"), Config.getValue("com.meltara.zhwj.method.auth")) ;
		mParam.put("authType", "CNCP");
		mParam.put("name", mUserName);
		// URLParam URL-encodes each value, so an '&' inside the password becomes %26 and
		// maskPassword hides the whole value.
		mParam.put("passwd", mUserPwd);
		showLoading();
		mQuery.ajax(mParam, new AjaxCallback<XmlDom>() {
			@Override
			public void callback(String url, XmlDom object, AjaxStatus status) {
				super.callback(url, object, status);
				mLogger.info("URL:"+maskPassword(url)) ;
				closeLoading();
				// Success requires a non-null reply whose successful element parses to 1. Anything
				// else sends the user back to LoginActivity.
				if(object != null && NumberUtil.toInt(object.text("successful")) == 1){
					mLogger.info("RESULT:"+object) ;
					mUserInfo.id = object.tag("uid").text() ;
					mUserInfo.lanId = object.tag("lanid").text() ;
					mUserInfo.name = object.tag("uname").text() ;
					mUserInfo.bindStatus = NumberUtil.toInt(object.tag("bindStatus").text()) ;
					// The stored password is the login password from the intent, not the broadband
					// password typed here.
					mUserInfo.password = mUserPwd ;
					
					// After a bind during registration, the flow goes on to the speed-up query. A
					// skip (isBind false), or a call made outside registration, saves the user and
					// goes Home at once.
					if(isRegister && isBind){
						queryCanSpeedUpInfo() ;
					} else {
						// Stored user data is cleared before the freshly filled object is saved.
						mUserInfo.clear(BindingAccountActivity.this) ;
						mUserInfo.save(BindingAccountActivity.this) ;
						closeLoading() ;
						// FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing
						// HomeActivity, and finish() also drops this screen.
						Intent mintent = new Intent(BindingAccountActivity.this, HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(mintent);
						finish();
					}
				} else {
					startActivity(new Intent(BindingAccountActivity.this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)) ;
					finish() ;
				}
			};
			
			@Override
			public void failure(int code, String message) {
				super.failure(code, message);
				closeLoading();
    			startActivity(new Intent(BindingAccountActivity.this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)) ;
				finish() ;
			}
		});
	}
	
	public void onClickBindComplate(View v) {
		if (checkValidation()) {
			showLoading() ;
			URLParam mParam = new URLParam(this, Config.getValue("com.meltara.zhwj.url.base"), Config.getValue("com.meltara.zhwj.method.bind")) ;
			mParam.put("bindType", "LALP");
			// The uid is taken from the intent's userId extra, not from mUserInfo.
			mParam.put("uid", getIntent().getStringExtra("userId"));
			mParam.put("lanId", mEditBroadbandAccount.getText().toString().trim());
			mParam.put("passwd", mEditBroadbandPassword.getText().toString());
			mQuery.ajax(mParam, new AjaxCallback<XmlDom>() {
				@Override
				public void callback(String url, XmlDom object, AjaxStatus status) {
					super.callback(url, object, status);
					mLogger.info("URL:"+maskPassword(url)) ;
					// Only a null reply stops here. Any other reply continues, and the outcome is
					// judged later by the speed-up query's successful flag.
					if(object == null){
						closeLoading();
		    			MobileUtil.showToast(BindingAccountActivity.this, getResources().getString(R.string.request_error));
						return ;
					}
					
					mLogger.info("RESULT:"+object) ;
					// lanId is recorded before the delay so queryCanSpeedUpInfo can send it
					// outside registration. In registration, login(true) overwrites it with the
					// server's lanid.
					mUserInfo.lanId = mEditBroadbandAccount.getText().toString().trim() ;
					// The next step runs after 1500 ms, and the loading dialog stays open through
					// the wait.
					MobileUtil.postDelayed(new Runnable() {
						@Override
						public void run() {
							if(isRegister){
								login(true) ;
							} else {
								queryCanSpeedUpInfo() ;
							}
						}
					}, 1500L) ;
				};
				
				@Override
				public void failure(int code, String message) {
					super.failure(code, message);
					closeLoading();
				}
			});
		}
	}

	/**
	 * One dialog is created lazily and reused by every request on this screen.
	 */
	private void showLoading(){
		if (mLoadingDialog == null) {
			mLoadingDialog = DialogUtil.createLoadingDialog(this, null);
		}
		mLoadingDialog.show();
	}
	
	private void closeLoading(){
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}
	}
	
	/**
	 * Replaces the passwd value with ***, up to the next &. For example,
	 * "...?name=a&passwd=x1&t=2" becomes "...?name=a&passwd=***&t=2". The [?&] prefix keeps keys
	 * that merely end in passwd untouched, and a null url is returned as null.
	 */
	private static String maskPassword(String url){
		if (url == null) {
			return null;
		}
		return url.replaceAll("([?&]passwd=)[^&]*", "$1***");
	}
	
	/**
	 * Requests the speed-up info for mUserInfo.id and lanId. On success it stores the rate fields,
	 * saves the user and leaves the screen. On any failure it stays here, unless in registration,
	 * where it returns to LoginActivity.
	 */
	private void queryCanSpeedUpInfo(){
		
		URLParam mParam = new URLParam(BindingAccountActivity.this, Config.getValue("com.meltara.zhwj.url.speedUp"), Config.getValue("com.meltara.zhwj.method.initializeSpeedup")) ;
		mParam.put("uid", mUserInfo.id);
		mParam.put("lanId", mUserInfo.lanId);
		mQuery.ajax(mParam,	new AjaxCallback<XmlDom>() {
			@Override
			public void callback(String url, XmlDom object, AjaxStatus status) {
				super.callback(url, object, status);
				mLogger.info("URL:"+url) ;
				closeLoading();
				if(object == null){
					MobileUtil.showToast(BindingAccountActivity.this, getResources().getString(R.string.request_error));
					return ;
				}
				mLogger.info("RESULT:"+object) ;
				// A successful flag other than 1 counts as a failed bind. Outside registration the
				// user stays on this screen and can try again.
				if(NumberUtil.toInt(object.text("successful")) != 1){
	    			MobileUtil.showToast(BindingAccountActivity.this, getResources().getString(R.string.bind_faile));
	    			if(isRegister){
						Intent mIntent = new Intent(BindingAccountActivity.this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(mIntent);
						finish();
	    			}
					return ;
				}

    			// An empty listTisuRate is treated as a failure even when successful is 1.
    			List<XmlDom> mListDom = object.tag("listTisuRate").tags("tisuRate");
    			if(mListDom.size() == 0){
        			MobileUtil.showToast(BindingAccountActivity.this, getResources().getString(R.string.login_faile));
        			if(isRegister){
						Intent mIntent = new Intent(BindingAccountActivity.this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(mIntent);
						finish();
        			}
    				return ;
    			}

				// Two broadcast actions are sent so that listeners for speed info and user data
				// can reload.
				sendBroadcast(new Intent("broadcastReceiverSpeedInfoRefresh"));
				sendBroadcast(new Intent("broadcastReceiverUserRefresh"));
				
    			MobileUtil.showToast(BindingAccountActivity.this, getResources().getString(R.string.bind_success));
    			// Only the first tisuRate entry's tisuRateDesc is used. RealRate is read from the
    			// top-level reply.
    			mUserInfo.tisuRateDesc = NumberUtil.toLong(mListDom.get(0).attr("tisuRateDesc")) ;
    			mUserInfo.realRate = NumberUtil.toLong(object.tag("RealRate").text()) ;
    			// The user is marked bound here, whatever bindStatus the login reply gave.
    			mUserInfo.bindStatus = 1 ;
    			mUserInfo.clear(BindingAccountActivity.this) ;
    			mUserInfo.save(BindingAccountActivity.this) ;
    			
    			if(isRegister){
    				Intent mintent = new Intent(BindingAccountActivity.this, HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    				startActivity(mintent);
    				finish();
    			} else {
    				onBackPressed();
    			}
			};
			
			@Override
			public void failure(int code, String message) {
				super.failure(code, message);
				closeLoading() ;
    			if(isRegister){
					Intent mIntent = new Intent(BindingAccountActivity.this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(mIntent);
					finish();
    			}
			}
		});
	}
	
	/**
	 * Emptiness is tested on the raw text, so an account of only spaces passes and is sent trimmed
	 * as an empty string. The password is sent untrimmed.
	 */
	private boolean checkValidation() {
		String mAccount = mEditBroadbandAccount.getText().toString();
		if (TextUtils.isEmpty(mAccount)) {
			MobileUtil.showToast(this, getResources().getString(R.string.validation_broadband_account_not_empty)) ;
			return false;
		}

		String mPassword = mEditBroadbandPassword.getText().toString() ;
		if (TextUtils.isEmpty(mPassword)) {
			MobileUtil.showToast(this, getResources().getString(R.string.validation_broadband_password_not_empty)) ;
			return false;
		}

		return true;
	}
	
	@Override
	public void onBackPressed() {
		// During registration, back opens LoginActivity and carries the userName extra along.
		// Otherwise the default back behaviour applies.
		if(isRegister){
			Intent mIntent = new Intent(this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mIntent.putExtra("userName", getIntent().getStringExtra("userName"));
			startActivity(mIntent, R.anim.left_in, R.anim.right_out) ;
		}else{
			super.onBackPressed();
		}
	}
}
