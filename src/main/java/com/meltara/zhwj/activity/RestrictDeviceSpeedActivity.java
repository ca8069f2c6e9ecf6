/*
 * Shows the speed-limit settings of one device passed in as a DeviceInfo extra and sends upload
 * and download limits for it through a GLHttpHandler call. The switch button's selected state
 * mirrors whether a limit is on: tapping it while off sends the typed values, and tapping it while
 * on sends "-1" for both, which the success handler treats as a cancel. A successful reply updates
 * the shared mDeviceInfo and returns it with RESTRICT_DEVICE_RESULT_CODE so the caller can
 * refresh. A loading dialog built once is shown around each request and closed in onComplete.
 */
package com.meltara.zhwj.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.meltara.zhwj.R;
import com.meltara.zhwj.base.BaseApp;
import com.meltara.zhwj.base.BaseFragmentActivity;
import com.meltara.zhwj.core.annotation.ContentById;
import com.meltara.zhwj.core.annotation.ViewById;
import com.meltara.zhwj.core.task.AsyncTask;
import com.meltara.zhwj.core.util.DialogUtil;
import com.meltara.zhwj.core.util.MobileUtil;
import com.meltara.zhwj.core.util.NumberUtil;
import com.meltara.zhwj.model.DeviceInfo;
import com.meltara.zhwj.net.AQueryHandler;
import com.meltara.zhwj.net.AbstractHandlerCallBack;
import com.meltara.zhwj.net.GLHttpHandler;
import com.meltara.zhwj.view.ActionBar;

import org.json.JSONObject;

/**
 * @Description:目标设备网速限制
 */
@ContentById(R.layout.activity_restrict_device_speed)
public class RestrictDeviceSpeedActivity extends BaseFragmentActivity {

	@ViewById(R.id.action_bar_restrict_device_speed)
	ActionBar mActionBar;

	/**
	 * Holds the upload and download input rows; it is shown only while a limit is active.
	 */
	@ViewById(R.id.llayout_restroct_speed_group)
	LinearLayout mLlayoutRestrictGroup;

	@ViewById(R.id.edit_up_load)
	EditText mEditUpLoad;

	@ViewById(click = "onClickUpLoadClear", value = R.id.btn_up_load_clear)
	Button mBtnUploadClear;

	@ViewById(click = "onClickDownLoadClear", value = R.id.btn_down_load_clear)
	Button mBtnDownLoadClear;

	@ViewById(R.id.edit_down_load)
	EditText mEditDownLoad;

	@ViewById(click = "onClickRestrictSpeedSwitch", value = R.id.btn_restrict_speed_switch)
	Button mBtnRestrictSpeedSwitch;

	@ViewById(click = "onClickRestrict", value = R.id.btn_restrict)
	Button mBtnRestrict;

	// 异步查询对象
	AQueryHandler mQuery;

	// 目标设备
	DeviceInfo mDeviceInfo;

	/**
	 * Created on first use by showDialog and reused for later requests.
	 */
	Dialog mLoadDialog;
	
	boolean isRestrict;
	
	/**
	 * Passed to setResult after a successful change, so the launching screen must compare against
	 * this value.
	 */
	public static final int RESTRICT_DEVICE_RESULT_CODE = 9002;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		// The device must arrive under the "deviceInfo" extra; the next lines read its fields
		// straight away.
		mDeviceInfo = (DeviceInfo) getIntent().getSerializableExtra("deviceInfo");
		mActionBar.setTitle(TextUtils.isEmpty(mDeviceInfo.name) ? "未知" : mDeviceInfo.name);
		mBtnRestrictSpeedSwitch.setSelected(mDeviceInfo.qosStatus != 0);
		// Inputs are prefilled only for a limited device, e.g. qosStatus 1 with qosUp 100 puts
		// "100" in the upload field.
		if (mDeviceInfo.qosStatus != 0) {
			mLlayoutRestrictGroup.setVisibility(View.VISIBLE);
			mEditUpLoad.setText(mDeviceInfo.qosUp + "");
			mEditDownLoad.setText(mDeviceInfo.qosDown + "");
		}
		mQuery = new AQueryHandler(this);
		mEditUpLoad.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear button appears only while the field has text; INVISIBLE keeps its
				// space in the layout.
				mBtnUploadClear.setVisibility(mEditUpLoad.getText().length() > 0 ? View.VISIBLE : View.INVISIBLE);
			}
		});
		mEditDownLoad.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				mBtnDownLoadClear.setVisibility(mEditDownLoad.getText().length() > 0 ? View.VISIBLE : View.INVISIBLE);
			}
		});
	}

	/**
	 * 限速开关点击事件
	 * 
	 * @param v
	 */
	public void onClickRestrictSpeedSwitch(View v) {
		// Not selected means no limit is active, so the typed values are sent as they stand; this
		// path does not call checkValidation.
		if (!mBtnRestrictSpeedSwitch.isSelected()) {
			restrictDeviceSpeed(mEditUpLoad.getText().toString().trim(), mEditDownLoad.getText().toString().trim());
		} else {
			// Sending "-1" for both speeds is what onSuccess reads as cancelling the limit.
			restrictDeviceSpeed("-1", "-1");
		}
	}

	/**
	 * 限速点击事件
	 * 
	 * @param v
	 */
	public void onClickRestrict(View v) {
		// Unlike the switch, this button sends only after both fields pass validation.
		if (checkValidation()) {
			restrictDeviceSpeed(mEditUpLoad.getText().toString().trim(), mEditDownLoad.getText().toString().trim());
		}
	}

	public void onClickUpLoadClear(View v) {
		mEditUpLoad.setText("");
	}

	public void onClickDownLoadClear(View v) {
		mEditDownLoad.setText("");
	}
	
	/**
	 * 显示对话框
	 */
	private void showDialog() {
		// Building the dialog once keeps repeated requests from creating a new dialog each time.
		if(mLoadDialog == null){
			mLoadDialog = DialogUtil.createLoadingDialog(this, null);
		}
		mLoadDialog.show();
	}
	
	/**
	 * 隐藏对话框
	 */
	private void closeDialog() {
		if(mLoadDialog != null){
			mLoadDialog.dismiss();
		}
	}

	/**
	 * 校验
	 * @return
	 */
	private boolean checkValidation() {
		boolean isValidation = false;
		String mUpSpeed = mEditUpLoad.getText().toString().trim();
		String mDownSpeed = mEditDownLoad.getText().toString().trim();
		// Checks run in order and stop at the first failure with its own toast; e.g. up "0" and
		// down "50" pass, while up "-5" fails the non-negative check.
		if (TextUtils.isEmpty(mUpSpeed)) {
			MobileUtil.showToast(this, "请输入上行速度");
		} else if (TextUtils.isEmpty(mDownSpeed)) {
			MobileUtil.showToast(this, "请输入下行速度");
		} else if (NumberUtil.toInt(mUpSpeed) < 0) {
			MobileUtil.showToast(this, "上行速度必须大于或等于0");
		} else if (NumberUtil.toInt(mDownSpeed) < 0) {
			MobileUtil.showToast(this, "下行速度必须大于或等于0");
		} else {
			isValidation = true;
		}
		return isValidation;
	}
	
	/**
	 * 限制设备网速
	 * @param upSpeed		上行速度
	 * @param downSpeed     下行速度 
	 */
	private void restrictDeviceSpeed(final String upSpeed,final String downSpeed) {
		showDialog();
		// The call is addressed with the MAC that BaseApp.getBindMac returns, as a call-type
		// request.
		final GLHttpHandler.GLRequestParam mParam = new GLHttpHandler.GLRequestParam("network.qos.set_device_config", BaseApp.getBindMac(), GLHttpHandler.GLRequestParam.RequestType.TYPE_CALL);
		mParam.put("name", mDeviceInfo.name);
		mParam.put("mac", mDeviceInfo.mac);
		mParam.put("up", upSpeed);
		mParam.put("down", downSpeed);
		// name and mac identify the target device, so both come from mDeviceInfo as received in
		// init or as updated by an earlier success.
		GLHttpHandler mHandler = new GLHttpHandler(mParam, new AbstractHandlerCallBack<JSONObject>() {

			@Override
			public void onSuccess(JSONObject t) {
				super.onSuccess(t);
				try {
					// getInt throws when app_code is missing or not a number, which lands in the
					// catch below and shows the generic error toast.
					int mCode = t.getInt("app_code");
					if (mCode == 0) {
						MobileUtil.showToast(RestrictDeviceSpeedActivity.this,upSpeed.equals("-1") ? "取消限制速度成功!" : "限制速度成功!");
						// After a cancel ("-1") the switch reads off; after any other value it
						// reads on.
						mBtnRestrictSpeedSwitch.setSelected(!upSpeed.equals("-1"));
						Intent mIntent = new Intent();
						// The local copy is updated to match what the server accepted and then
						// returned to the caller; qosStatus becomes 0 for a cancel and 1
						// otherwise.
						mDeviceInfo.qosStatus = upSpeed.equals("-1") ? 0 : 1;
						mDeviceInfo.qosDown = NumberUtil.toLong(downSpeed);
						mDeviceInfo.qosUp = NumberUtil.toLong(upSpeed);
						mIntent.putExtra("deviceInfo", mDeviceInfo);
						setResult(RestrictDeviceSpeedActivity.RESTRICT_DEVICE_RESULT_CODE,mIntent);
					} else {
						MobileUtil.showToast(RestrictDeviceSpeedActivity.this, t.getString("app_msg"));
					}
					// Runs for both success and error codes, so the input group always follows the
					// switch state; on an error code the switch keeps its previous state.
					mLlayoutRestrictGroup.setVisibility(!mBtnRestrictSpeedSwitch.isSelected() ? View.GONE : View.VISIBLE);
				} catch (Exception e) {
					MobileUtil.showToast(RestrictDeviceSpeedActivity.this, getResources().getString(R.string.request_error));
				}
			}

			@Override
			public void onFailure(Throwable t) {
				super.onFailure(t);
				MobileUtil.showToast(RestrictDeviceSpeedActivity.this, getResources().getString(R.string.request_error));
			}
			
			@Override
			public void onComplete() {
				super.onComplete();
				// Closing the dialog here rather than in onSuccess or onFailure handles both
				// outcomes in one place.
				closeDialog();
			}

		});
		mHandler.executeOnExecutor(AsyncTask.DUAL_THREAD_EXECUTOR);
	}
}
