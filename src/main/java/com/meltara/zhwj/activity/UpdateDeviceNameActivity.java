/*
 * Shows a device-rename dialog over an otherwise empty activity and sends the new name to the
 * router API. Any dismissal of the dialog finishes the activity, so the dialog's lifetime is the
 * activity's lifetime. Clicking complete checks the text, then makes an asynchronous call. Only a
 * zero app_code writes the new name into the passed DeviceInfo and hands it back as the result. A
 * loading dialog covers the request and is closed in onComplete.
 */
package com.meltara.zhwj.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.meltara.zhwj.R;
import com.meltara.zhwj.base.BaseApp;
import com.meltara.zhwj.base.BaseFragmentActivity;
import com.meltara.zhwj.core.task.AsyncTask;
import com.meltara.zhwj.core.util.DialogUtil;
import com.meltara.zhwj.core.util.MobileUtil;
import com.meltara.zhwj.model.DeviceInfo;
import com.meltara.zhwj.net.AbstractHandlerCallBack;
import com.meltara.zhwj.net.GLHttpHandler;

import org.json.JSONObject;

/***
 * 修改设备名称
 */
public class UpdateDeviceNameActivity extends BaseFragmentActivity
{
	/**
	 * Result code set on success in place of RESULT_OK; the caller must compare against this value
	 * to pick up the renamed device.
	 */
	public static final int UPDATE_DEVICE_RESULT_CODE = 9001;
	
	Dialog mLoadDialog;
	Dialog mDialog;
	
	DeviceInfo mDeviceInfo;
	
	Button mBtnClear;
	EditText mEditDeviceName;
	
	Button mBtnCancel;
	Button mBtnComplate;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		init();
	}
	
	/**
	 * 初始化
	 */
	private void init()
	{
		// The launching intent must carry a DeviceInfo under deviceInfo, since its name and mac
		// are read later without a null check.
		mDeviceInfo = (DeviceInfo) getIntent().getSerializableExtra("deviceInfo");
		
		View mView = LayoutInflater.from(this).inflate(R.layout.dialog_update_device_name, null);
		
		mBtnClear = (Button) mView.findViewById(R.id.btn_clear);
		
		mEditDeviceName = (EditText) mView.findViewById(R.id.edit_device_name);
		// A null or empty name becomes an empty field; the text is set before the watcher below is
		// attached, so the clear button starts with the layout's visibility.
		String deviceName = TextUtils.isEmpty(mDeviceInfo.name)?"":mDeviceInfo.name;
		mEditDeviceName.setText(deviceName);
		mEditDeviceName.setHint(deviceName);
		
		mBtnCancel = (Button) mView.findViewById(R.id.btn_cancel);
		mBtnComplate = (Button) mView.findViewById(R.id.btn_complate);
		
		// Every dismissal, including the cancel button and a successful save, finishes this
		// activity through this listener.
		mDialog = DialogUtil.createDialog(this, mView,
				R.style.DialogWindowTheme, new DialogInterface.OnDismissListener()
				{
					@Override
					public void onDismiss(DialogInterface dialog)
					{
						finish();
					}
				});
		
		mBtnClear.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mEditDeviceName.setText("");
			}
		});
		
		mBtnCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mDialog.dismiss();
			}
		});
		
		mBtnComplate.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				updateDeviceName();
			}
		});
		
		mEditDeviceName.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{
				
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				// Shows the clear button only while there is text; after the clear button empties
				// the field, it hides itself.
				mBtnClear.setVisibility(
						mEditDeviceName.getText().toString().length() > 0 ? View.VISIBLE : View.INVISIBLE);
			}
		});
		
		mDialog.show();
	}
	
	
	/**
	 * 显示弹出窗口
	 */
	private void showDialog()
	{
		// The loading dialog is built on first use and reused for later requests.
		if(mLoadDialog == null)
		{
			mLoadDialog = DialogUtil.createLoadingDialog(this, null);
		}
		mLoadDialog.show();
	}
	
	/**
	 * 关闭弹出窗口
	 */
	private void closeDialog()
	{
		if(mLoadDialog != null)
		{
			mLoadDialog.dismiss();
		}
	}
	
	
	public void updateDeviceName()
	{
		
		final String mDeviceName = mEditDeviceName.getText().toString();
		// An empty or unchanged name closes the dialog without a request, so no result is set and
		// the caller sees a plain finish.
		if(TextUtils.isEmpty(mDeviceName) || mDeviceName.equals(mDeviceInfo.name))
		{
			mDialog.dismiss();
		}
		else if(MobileUtil.isChinese(mDeviceName))
		{
			// The dialog stays open so the user can correct the text.
			MobileUtil.showToast(UpdateDeviceNameActivity.this, "设备名称不符合规则");
		}
		else
		{
			showDialog();
			
			// The request is addressed with the mac from BaseApp.getBindMac(), while the mac
			// parameter names which device to rename.
			GLHttpHandler.GLRequestParam mParam = new GLHttpHandler.GLRequestParam("network.device.set_device_name", BaseApp.getBindMac(),GLHttpHandler.GLRequestParam.RequestType.TYPE_CALL);
			mParam.put("name", mDeviceName);
			mParam.put("mac", mDeviceInfo.mac);
			
			new GLHttpHandler(mParam, new AbstractHandlerCallBack<JSONObject>()
			{
				
				@Override
				public void onSuccess(JSONObject t)
				{
					super.onSuccess(t);
					try
					{
						// A body without app_code, or with a non-numeric one, throws here and ends
						// in the generic request_error toast.
						int mCode = t.getInt("app_code");
						if(0 == mCode)
						{
							Intent mIntent = new Intent();
							// The shared DeviceInfo changes only after code 0, and this same
							// object is returned to the caller in the result.
							mDeviceInfo.name = mDeviceName;
							mIntent.putExtra("deviceInfo", mDeviceInfo);
							UpdateDeviceNameActivity.this.setResult(UPDATE_DEVICE_RESULT_CODE, mIntent);
							MobileUtil.showToast(UpdateDeviceNameActivity.this, "修改名称成功");
							// Dismissing here also finishes the activity, delivering the result
							// just set.
							mDialog.dismiss();
						}
						else
						{
							// A non-zero code keeps the dialog open and shows the server's
							// app_msg.
							MobileUtil.showToast(UpdateDeviceNameActivity.this, t.getString("app_msg"));
						}
						
					}
					catch(Exception e)
					{
						MobileUtil.showToast(UpdateDeviceNameActivity.this, getResources().getString(R.string.request_error));
					}
					
				}
				
				@Override
				public void onFailure(Throwable t)
				{
					super.onFailure(t);
					MobileUtil.showToast(UpdateDeviceNameActivity.this,
							UpdateDeviceNameActivity.this.getResources()
									.getString(R.string.request_error));
				}
				
				@Override
				public void onComplete()
				{
					super.onComplete();
					closeDialog();
				}
			}).executeOnExecutor(AsyncTask.DUAL_THREAD_EXECUTOR);
			
		}
	}
}
