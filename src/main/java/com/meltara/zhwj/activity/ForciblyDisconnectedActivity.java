/*
 * Asks the user to confirm cutting a device off and, if confirmed, sends
 * network.device.add_to_black_list with its MAC. init builds and shows a confirmation dialog
 * naming the device. Any dismissal finishes the activity unless the disconnect button has set
 * isDisConnection first; in that case the activity stays open until the request's onComplete
 * finishes it. On app_code 0 the DeviceInfo goes back to the caller with onLine set to 0, under
 * FORCIBLY_DISCONNECTED_RESULT_CODE.
 */
package com.meltara.zhwj.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.meltara.zhwj.R;
import com.meltara.zhwj.base.BaseApp;
import com.meltara.zhwj.base.BaseFragmentActivity;
import com.meltara.zhwj.core.task.AsyncTask;
import com.meltara.zhwj.core.util.DialogUtil;
import com.meltara.zhwj.core.util.MobileUtil;
import com.meltara.zhwj.model.DeviceInfo;
import com.meltara.zhwj.net.AbstractHandlerCallBack;
import com.meltara.zhwj.net.GLHttpHandler;
import com.meltara.zhwj.net.GLHttpHandler.GLRequestParam;

import org.json.JSONObject;

public class ForciblyDisconnectedActivity extends BaseFragmentActivity{

	Button mBtnCancel;
	Button mBtnDisconnected;
	
	TextView mTextDeviceName;
	
	DeviceInfo mDeviceInfo;
	Dialog mDialog;
	
	Dialog mLoadDialog;
	/**
	 * Result code the launching screen checks to learn that the device was disconnected and to
	 * read the updated DeviceInfo.
	 */
	public static final int FORCIBLY_DISCONNECTED_RESULT_CODE = 9005;
	
	/**
	 * True once disconnect is tapped; the dismiss listener reads it to decide whether to finish
	 * right away.
	 */
	boolean isDisConnection;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}
	
	private void init(){
		this.mDeviceInfo = (DeviceInfo)(getIntent().getSerializableExtra("deviceInfo"));
		
		View mView = LayoutInflater.from(this).inflate(R.layout.dialog_forcibly_disconnectioned, null);
		TextView mTextName = (TextView)mView.findViewById(R.id.text_device_name);
		// The device name is inserted into the format string from forcibly_disconnected_formate.
		mTextName.setText(String.format(getResources().getString(R.string.forcibly_disconnected_formate), mDeviceInfo.name));
		
		mDialog = DialogUtil.createDialog(this, mView, new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Leave the screen unless the disconnect request is in progress
				if(!isDisConnection){
					closeDialog();
					finish();
				}
			}
		});
		
		mBtnCancel = (Button)mView.findViewById(R.id.btn_cancel);
		mBtnCancel.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				// Only dismisses; the dismiss listener finishes the activity because
				// isDisConnection is still false.
				mDialog.dismiss();
			}
		});
		
		mBtnDisconnected = (Button)mView.findViewById(R.id.btn_forcibly_disconnected);
		mBtnDisconnected.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				// Set before dismiss so the dismiss listener keeps the activity alive while the
				// request runs.
				isDisConnection = true;
				mDialog.dismiss();
				disConnection();
			}
		});
		
		mTextDeviceName = (TextView)mView.findViewById(R.id.text_device_name);
		mDialog.show();
		
	}
	
	private void showDialog(){
		if(mLoadDialog == null){
			mLoadDialog = DialogUtil.createLoadingDialog(this, null);
		}
		mLoadDialog.show();
	}
	
	private void closeDialog(){
		if(mLoadDialog != null){
			mLoadDialog.dismiss();
		}
	}
	private void disConnection(){
		showDialog();
		GLRequestParam mParam = new GLRequestParam("network.device.add_to_black_list", BaseApp.getBindMac(), GLRequestParam.RequestType.TYPE_CALL);
		mParam.put("mac", mDeviceInfo.mac);
		
		new GLHttpHandler(mParam, new AbstractHandlerCallBack<JSONObject>(){
			@Override
			public void onSuccess(JSONObject t) {
				super.onSuccess(t);
				try {
					int mCode = t.getInt("app_code");
					if(mCode == 0){
						MobileUtil.showToast(ForciblyDisconnectedActivity.this, "强制断开成功");
						Intent mIntent = new Intent();
						// Updates the same DeviceInfo that was passed in, so the caller receives
						// it already marked offline.
						mDeviceInfo.onLine = 0;
						mIntent.putExtra("deviceInfo", mDeviceInfo);
						// The result is set here, before onComplete calls finish, so the caller
						// receives it.
						setResult(FORCIBLY_DISCONNECTED_RESULT_CODE, mIntent);
					}
					else{
						MobileUtil.showToast(ForciblyDisconnectedActivity.this, t.getString("app_msg"));
					}
				} catch (Exception e) { 
				
				}
			}

			@Override
			public void onFailure(Throwable t) {
				super.onFailure(t);
				MobileUtil.showToast(ForciblyDisconnectedActivity.this, getResources().getString(R.string.request_error));
			}
			
			
			@Override
			public void onComplete() {
				super.onComplete();
				closeDialog();
				// Finishes after every request outcome; only the success path has set a result.
				ForciblyDisconnectedActivity.this.finish();
			}
		}).executeOnExecutor(AsyncTask.DUAL_THREAD_EXECUTOR);
	}
}
