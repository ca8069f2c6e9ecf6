/*
 * Decides where the launch screen goes next: with stored credentials it logs in and then loads
 * rate data, otherwise it just waits three seconds. Every outcome ends in a message to one
 * Handler, whose only job is to open HomeActivity and finish the current activity. Message 2 is a
 * seven-second timeout armed before the login request; each completion path removes it, then sends
 * 0 at once on error or 1 after one second on success. Fetched values are written into the shared
 * UserInfo and saved before leaving.
 */
package com.meltara.zhwj.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.XmlDom;
import com.meltara.zhwj.R;
import com.meltara.zhwj.activity.HomeActivity;
import com.meltara.zhwj.base.BaseFragment;
import com.meltara.zhwj.core.annotation.ContentById;
import com.meltara.zhwj.core.config.Config;
import com.meltara.zhwj.core.util.MobileUtil;
import com.meltara.zhwj.core.util.NumberUtil;
import com.meltara.zhwj.model.UserInfo;
import com.meltara.zhwj.net.AQueryHandler;
import com.meltara.zhwj.net.URLParam;

import java.util.List;

import org.apache.log4j.Logger;

@ContentById(R.layout.fragment_welcome_launch)
public class WelcomeLaunchFragment extends BaseFragment {
	
	final Logger mLogger = Logger.getLogger("AQueryHandler");

	Handler mHandler;
	AQueryHandler mQuery;
	
	UserInfo mUserInfo;
	
	public static WelcomeLaunchFragment getInstance() {
		return new WelcomeLaunchFragment();
	}
	
	@Override
	public void onCreateView(View v) {
		super.onCreateView(v);
		init();
	}
	
	@SuppressLint("HandlerLeak")
	private void init() {
		mUserInfo = UserInfo.getInstance(getActivity());
		mQuery = new AQueryHandler(getActivity());
		// The message code is never read, so 0, 1 and 2 all navigate the same way; the guard stops
		// a second start when a late reply arrives after the timeout already finished the
		// activity.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// every message (launch done, login done, timeout) leads to the home screen
				if (getActivity()!=null && !getActivity().isFinishing()) {
					startActivity(new Intent(getActivity(), HomeActivity.class));
					getActivity().finish();
				}
			};
		};
		
		// Both stored values must be non-null; otherwise no request is made and only the
		// three-second delay runs.
		if (mUserInfo.name != null && mUserInfo.password != null) {
			autoLogin();
			return;
		}
		MobileUtil.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mHandler.sendEmptyMessage(0);
			}
		}, 3000L);
	}
	
	public void autoLogin() {
		// If neither reply path removes message 2 within 7000 ms, the home screen opens anyway.
		mHandler.sendEmptyMessageDelayed(2, 7000L);
		URLParam mParam = new URLParam(
				getActivity(), Config.getValue("com.meltara.zhwj.url.base"), Config.getValue("com.meltara.zhwj.method.auth"));
		mParam.put("authType", "CNCP");
		mParam.put("name", mUserInfo.name);
		mParam.put("passwd", mUserInfo.password);
		mQuery.ajax(mParam, new AjaxCallback<XmlDom>() {
			@Override
			public void callback(String url, XmlDom object, AjaxStatus status) {
				super.callback(url, object, status);
				try {
					// Any exception while reading the reply, such as from a null object, lands in
					// the catch below, which shows the generic login-failure string and navigates
					// like a server-reported failure.
					if (NumberUtil.toInt(object.tag("successful").text())!=1) {
						MobileUtil.showToast(getActivity(), object.tag("errorMsg").text());
						mHandler.removeMessages(2);
						mHandler.sendEmptyMessage(0);
					} else {
						// The server ids are copied in only on success; name is replaced by the
						// returned uname.
						mUserInfo.id = object.tag("uid").text();
						mUserInfo.lanId = object.tag("lanid").text();
						mUserInfo.name = object.tag("uname").text();
						mUserInfo.bindStatus = NumberUtil.toInt(object.tag("bindStatus").text());
						queryCanSpeedUpInfo();
					}
				} catch (Exception e) {
					MobileUtil.showToast(getActivity(), getResources().getString(R.string.not_work_login_faile));
					mHandler.removeMessages(2);
					mHandler.sendEmptyMessage(0);
				}
			};
			
			@Override
			public void failure(int code, String message) {
				mHandler.removeMessages(2);
				mHandler.sendEmptyMessage(0);
				super.failure(code, message);
			}
		});
	}
	
	private void queryCanSpeedUpInfo() {
		// Only bindStatus 1 leads to the rate request; any other value saves the login data and
		// goes home after one second.
		if (mUserInfo.bindStatus!=1) {
			mUserInfo.clear(getActivity());
			mUserInfo.save(getActivity());
			mHandler.removeMessages(2);
			mHandler.sendEmptyMessageDelayed(1, 1000);
			return;
		}
		URLParam mParam = new URLParam(
				getActivity(), Config.getValue("com.meltara.zhwj.url.speedUp"), Config.getValue("com.meltara.zhwj.method.initializeSpeedup"));
		mParam.put("uid", mUserInfo.id);
		mParam.put("lanId", mUserInfo.lanId);
		mQuery.ajax(mParam, new AjaxCallback<XmlDom>() {
			@Override
			public void callback(String url, XmlDom object, AjaxStatus status) {
				super.callback(url, object, status);
				try {
					if (NumberUtil.toInt(object.tag("successful").text())!=1) {
						MobileUtil.showToast(getActivity(), object.tag("errorMsg").text());
						mHandler.removeMessages(2);
						mHandler.sendEmptyMessage(0);
					} else {
						// Only the first tisuRate entry is read; an empty list is treated as a
						// login failure.
						List<XmlDom> mListDom = object.tag("listTisuRate").tags("tisuRate");
						if (mListDom.size()==0) {
							MobileUtil.showToast(getActivity(), getResources().getString(R.string.login_faile));
							mHandler.removeMessages(2);
							mHandler.sendEmptyMessage(0);
						} else {
							mUserInfo.tisuRateDesc = NumberUtil.toLong(mListDom.get(0).attr("tisuRateDesc"));
							mUserInfo.realRate = NumberUtil.toLong(object.tag("RealRate").text());
							// Clearing runs before saving, so the stored values are rewritten from
							// the current fields.
							mUserInfo.clear(getActivity());
							mUserInfo.save(getActivity());
							mHandler.removeMessages(2);
							mHandler.sendEmptyMessageDelayed(1, 1000);
						}
					}
				} catch (Exception e) {
					MobileUtil.showToast(getActivity(), getResources().getString(R.string.request_error));
					mHandler.removeMessages(2);
					mHandler.sendEmptyMessage(0);
				}
			};
			
			@Override
			public void failure(int code, String message) {
				super.failure(code, message);
				mHandler.removeMessages(2);
				mHandler.sendEmptyMessage(0);
			}
		});
	}
}
