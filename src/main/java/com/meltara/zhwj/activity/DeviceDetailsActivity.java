/*
 * Shows one device's connection history for the last day. init reads the DeviceInfo from the
 * launching Intent, titles the action bar with its name, binds the adapter to mListTimeLine and
 * requests network.online.device_history. The callback fills the online-time and traffic labels
 * from the first day entry and appends one TimeLine per time range to the shared list. A loading
 * dialog is shown before the request and dismissed in onComplete.
 */
package com.meltara.zhwj.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.meltara.zhwj.R;
import com.meltara.zhwj.adapter.ListTimeLineAdapter;
import com.meltara.zhwj.base.BaseActivity;
import com.meltara.zhwj.base.BaseApp;
import com.meltara.zhwj.core.annotation.ContentById;
import com.meltara.zhwj.core.annotation.ViewById;
import com.meltara.zhwj.core.task.AsyncTask;
import com.meltara.zhwj.core.util.DialogUtil;
import com.meltara.zhwj.core.util.MobileUtil;
import com.meltara.zhwj.model.DeviceInfo;
import com.meltara.zhwj.model.TimeLine;
import com.meltara.zhwj.net.AbstractHandlerCallBack;
import com.meltara.zhwj.net.GLHttpHandler;
import com.meltara.zhwj.net.GLHttpHandler.GLRequestParam;
import com.meltara.zhwj.view.ActionBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@ContentById(R.layout.activity_device_details)
public class DeviceDetailsActivity extends BaseActivity{

	@ViewById(R.id.action_device_details)
	ActionBar mActionBar;
	
	@ViewById(R.id.list_device_time)
	ListView mListDevice;
	
	@ViewById(R.id.text_on_line_time)
	TextView mTextOnLineTime;
	
	@ViewById(R.id.text_all_tracf)
	TextView mTextAllTraffic;
	
	/**
	 * The adapter holds mListTimeLine itself, so entries added to this list appear in the ListView
	 * once notifyDataSetChanged is called.
	 */
	ListTimeLineAdapter mListAdapter;
	List<TimeLine> mListTimeLine = new ArrayList<TimeLine>();
	
	DeviceInfo mDeviceInfo;
	
	Dialog mLoadDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		
	}
	
	private void init(){
		// The caller must put a DeviceInfo under "deviceInfo"; the next line reads its name, so
		// without the extra init cannot continue.
		mDeviceInfo = (DeviceInfo)getIntent().getSerializableExtra("deviceInfo");
		mActionBar.setTitle(mDeviceInfo.name);
		
		mListAdapter = new ListTimeLineAdapter(this, mListTimeLine);
		mListDevice.setAdapter(mListAdapter);
		getDetailsInfo();
	}
	
	/**
	 * Creates the loading dialog on first use and reuses it afterwards, so closeDialog always
	 * dismisses the same instance.
	 */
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
	
	private void getDetailsInfo(){
		showDialog();
		// days is "1", and the callback only reads index 0 of day_list.
		GLRequestParam mParam = new GLRequestParam("network.online.device_history", BaseApp.getBindMac(), GLRequestParam.RequestType.TYPE_CALL);
		mParam.put("days", "1");
		mParam.put("mac", mDeviceInfo.mac);
		
		new GLHttpHandler(mParam, new AbstractHandlerCallBack<JSONObject>(){
			@Override
			public void onSuccess(JSONObject t) {
				super.onSuccess(t);
				try {
					int mCode = t.getInt("app_code");
					if(mCode == 0){
						JSONArray mJsonArray = t.getJSONObject("app_data").getJSONArray("day_list");
						
						// An empty day_list leaves both labels and the list unchanged.
						if(mJsonArray.length() > 0){
							JSONObject mJsonObj = mJsonArray.getJSONObject(0);
							
							mTextOnLineTime.setText(MobileUtil.formatTime(mJsonObj.getInt("time")));
							mTextAllTraffic.setText(MobileUtil.formatByte(mJsonObj.getLong("traffic"), ""));
							
							JSONArray mTimeArray = mJsonObj.getJSONArray("time_range");
							for (int i = 0; i < mTimeArray.length(); i++) {
								JSONArray mJsonArrayTime = mTimeArray.getJSONArray(i);
								TimeLine mTime = new TimeLine();
								
								// Times arrive as HHMM integers
								String mOnLineTime = String.format("%04d", mJsonArrayTime.getInt(0));
								mOnLineTime = mOnLineTime.substring(0, 2) + ":" + mOnLineTime.substring(2, 4);
								mTime.onLine = mOnLineTime;
								
								// A range with a single element has no end, so offLine is left
								// unset for that entry.
								if(mJsonArrayTime.length() > 1){
									String mOffLine = String.format("%04d", mJsonArrayTime.getInt(1));
									mOffLine = mOffLine.substring(0, 2) + ":" + mOffLine.substring(2, 4);
									mTime.offLine = mOffLine;
								}
								
								mListTimeLine.add(mTime);
								mListAdapter.notifyDataSetChanged();
							}
							
							System.out.println(mTimeArray);
						}
					
					}else{
						// For a non-zero app_code the server's own app_msg is shown instead of any
						// data.
						MobileUtil.showToast(DeviceDetailsActivity.this, t.getString("app_msg"));
					}
				} catch (Exception e) { 
				
				}
			}
			
			@Override
			public void onFailure(Throwable t) {
				super.onFailure(t);
				MobileUtil.showToast(DeviceDetailsActivity.this, getResources().getString(R.string.request_error));
			}
			
			
			@Override
			public void onComplete() {
				super.onComplete();
				// Dismisses the loading dialog opened in getDetailsInfo.
				closeDialog();
			}
		}).executeOnExecutor(AsyncTask.DUAL_THREAD_EXECUTOR);
	}
}
