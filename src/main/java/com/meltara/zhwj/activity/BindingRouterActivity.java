/*
 * Checks the typed MAC locally, then sends one bind request on the shared executor. Three
 * callbacks handle the reply: onSuccess reads it, onFailure reports a transport error, and
 * onComplete dismisses the loading dialog. The dialog is built on the first tap and kept for later
 * ones. showDialog therefore runs before the request, and closeDialog only dismisses the dialog
 * and never drops it.
 */
package com.meltara.zhwj.activity;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.meltara.zhwj.R;
import com.meltara.zhwj.base.BaseActivity;
import com.meltara.zhwj.core.annotation.ContentById;
import com.meltara.zhwj.core.annotation.ViewById;
import com.meltara.zhwj.core.task.AsyncTask;
import com.meltara.zhwj.core.util.Constant;
import com.meltara.zhwj.core.util.DialogUtil;
import com.meltara.zhwj.core.util.MobileUtil;
import com.meltara.zhwj.net.AbstractHandlerCallBack;
import com.meltara.zhwj.net.GLHttpHandler;
import com.meltara.zhwj.net.GLHttpHandler.GLRequestParam;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Binds a router by its MAC address through the open API's bind. On app_code 0 the MAC and the
 * issued app_data.client_secret are stored in "bbuswd" (routerMac, clientSecret) and the screen closes.
 */
@ContentById(R.layout.activity_binding_router)
public class BindingRouterActivity extends BaseActivity {

	@ViewById(R.id.edit_mac_address)
	EditText mEditMacAddress;
	/**
	 * The click value names the public method onClickComplate below, so renaming that method means
	 * changing this string too.
	 */
	@ViewById(value = R.id.btn_complate, click = "onClickComplate")
	Button mBtnComplate;

	Dialog mLoadDialog;

	public void onClickComplate(View v) {
		// Trimmed so that surrounding spaces neither fail the format check nor end up stored.
		final String mMacAddress = mEditMacAddress.getText().toString().trim();
		if (TextUtils.isEmpty(mMacAddress)) {
			MobileUtil.showToast(this, "请输入极路由MAC地址");
			return;
		}
		// Accepts six hex pairs with an optional ':' or '-' after each of the first five.
		// "AA:BB:CC:DD:EE:FF", "aa-bb-cc-dd-ee-ff" and "AABBCCDDEEFF" all pass, and so does a mix
		// of separators. The MAC is sent and stored exactly as typed, without normalising.
		if (!mMacAddress.matches("([0-9A-Fa-f]{2}[:-]?){5}[0-9A-Fa-f]{2}")) {
			MobileUtil.showToast(this, "MAC地址格式不正确");
			return;
		}
		showDialog();
		GLRequestParam mParam = new GLRequestParam(null, mMacAddress, GLRequestParam.RequestType.TYPE_BIND);
		new GLHttpHandler(mParam, new AbstractHandlerCallBack<JSONObject>() {
			@Override
			public void onSuccess(JSONObject t) {
				super.onSuccess(t);
				try {
					// getInt throws if app_code is missing, and getJSONObject or getString throw
					// if app_data or client_secret is missing. Each case lands in the catch below
					// and shows the generic bind failure, so nothing is stored.
					if (t.getInt("app_code") == 0) {
						Map<String, Object> mMap = new HashMap<String, Object>();
						mMap.put(Constant.SP_ROUTER_MAC, mMacAddress);
						mMap.put(Constant.SP_CLIENT_SECRET, t.getJSONObject("app_data").getString("client_secret"));
						// Both keys go through one editor and one commit, so the stored MAC and
						// secret come from the same reply.
						MobileUtil.writeToSharedPreferences(BindingRouterActivity.this, Constant.SHAREDP_NAME, mMap);
						MobileUtil.showToast(BindingRouterActivity.this, getResources().getString(R.string.bind_router_success));
						finish();
					} else {
						// Shows the server's app_msg when present, otherwise the bind_faile
						// string.
						MobileUtil.showToast(BindingRouterActivity.this, t.optString("app_msg", getResources().getString(R.string.bind_faile)));
					}
				} catch (Exception e) {
					MobileUtil.showToast(BindingRouterActivity.this, getResources().getString(R.string.bind_faile));
				}
			}

			@Override
			public void onFailure(Throwable t) {
				super.onFailure(t);
				MobileUtil.showToast(BindingRouterActivity.this, getResources().getString(R.string.request_error));
			}

			@Override
			public void onComplete() {
				super.onComplete();
				closeDialog();
			}
		}).executeOnExecutor(AsyncTask.DUAL_THREAD_EXECUTOR);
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
}
