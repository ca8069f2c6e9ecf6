/*
 * Shows the devices on the router's black list and lets the user restore the selected ones.
 * getBlackList fetches the MAC list for the bound MAC and keeps the matching entries from
 * ICheckActivity.ListDevice in mListDeviceInfo. The adapter displays that list and reports checked
 * counts back, which drive the action-bar title and the reset button. onClickResetDevices sends
 * the checked MACs and, when app_code is 0, removes those devices from the list. refreshUi hides
 * the controls whenever the list is empty.
 */
package com.meltara.zhwj.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.meltara.zhwj.R;
import com.meltara.zhwj.adapter.ListBlackListAdapter;
import com.meltara.zhwj.base.BaseActivity;
import com.meltara.zhwj.base.BaseApp;
import com.meltara.zhwj.core.annotation.ContentById;
import com.meltara.zhwj.core.annotation.ViewById;
import com.meltara.zhwj.core.task.AsyncTask;
import com.meltara.zhwj.core.util.DialogUtil;
import com.meltara.zhwj.core.util.MobileUtil;
import com.meltara.zhwj.model.DeviceInfo;
import com.meltara.zhwj.net.AbstractHandlerCallBack;
import com.meltara.zhwj.net.GLHttpHandler;
import com.meltara.zhwj.view.ActionBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@ContentById(R.layout.activity_black_list)
public class BlackListActivity extends BaseActivity{

	@ViewById(R.id.action_black_list)
	ActionBar mActionBar ;
	@ViewById(R.id.list_black_list)
	ListView mListView ;
	@ViewById(R.id.text_empty)
	TextView mTextEmpty ;
	@ViewById(value=R.id.btn_reset_devices,click="onClickResetDevices")
	Button mBtnResetDevices ;
	
	Dialog mLoadDialog ;
	ListBlackListAdapter mListBlackListAdapter ;
	/**
	 * The adapter is built on this list. It is changed in place, followed by notifyDataSetChanged,
	 * and is never reassigned.
	 */
	List<DeviceInfo> mListDeviceInfo = new ArrayList<DeviceInfo>();
	
	public static final int BLACK_LIST_RESULT_CODE = 9006 ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init() ;
	}
	
	private void init(){
		mActionBar.setActionItemTitle(getResources().getString(R.string.all_checked)) ;
		// The select-all item stays hidden until refreshUi finds at least one device.
		mActionBar.hideActionItem() ;
		mListView.setEmptyView(mTextEmpty) ;
		mListBlackListAdapter = new ListBlackListAdapter(this, mListDeviceInfo) ;
		mListBlackListAdapter.setOnItemCheckeStateChangeListener(new ListBlackListAdapter.OnItemCheckeStateChangeListener() {
			@Override
			public void onChange(int allCount, int checkedCount) {
				// When every item is checked the title offers "none", otherwise "all". With 3
				// checked, the button reads the label plus "(3台)". With 0 checked, it shows the
				// plain label and is disabled.
				mActionBar.setActionItemTitle(getResources().getString(checkedCount == allCount ? R.string.all_no_checked : R.string.all_checked)) ;
				mBtnResetDevices.setEnabled(checkedCount != 0) ;
				mBtnResetDevices.setText(getResources().getString(R.string.rest_checked_devices)
						+ (checkedCount == 0 ? "" : "("+checkedCount+"台"+")")) ;
			}
		}) ;
		mActionBar.setActionItemOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same action item both checks all and unchecks all, depending on the
				// adapter's current state.
				mListBlackListAdapter.toggleAllCheckState() ;
			}
		});
		mListView.setAdapter(mListBlackListAdapter) ;
		
		getBlackList() ;
	}
	
	public void onClickResetDevices(View v){
		showDialog() ;
		GLHttpHandler.GLRequestParam mParam = new GLHttpHandler.GLRequestParam("network.device.remove_black_list", BaseApp.getBindMac(),
				GLHttpHandler.GLRequestParam.RequestType.TYPE_CALL);
		// The macs value is whatever the adapter builds from the currently checked devices.
		mParam.put("macs", mListBlackListAdapter.getCheckDeviceMacs()) ;
		new GLHttpHandler(mParam, new AbstractHandlerCallBack<JSONObject>() {
			@Override
			public void onSuccess(JSONObject t) {
				super.onSuccess(t) ;
				try {
					// An app_code of 0 means success. Any other code shows the server's app_msg
					// and leaves the list unchanged.
					int mCode = t.getInt("app_code") ;
                    if (mCode == 0) {
                    	// The checked devices are dropped from the shared list, the adapter is
                    	// cleared, and refreshUi redraws, hiding the controls if nothing is left.
                    	mListDeviceInfo.removeAll(mListBlackListAdapter.getCheckDeviceList()) ;
                    	MobileUtil.showToast(BlackListActivity.this, "恢复设备成功");
            			mListBlackListAdapter.clear();
            			refreshUi();
                    } else {
                        MobileUtil.showToast(BlackListActivity.this, t.getString("app_msg"));
                    }
				} catch (Exception e) {
					System.out.println("error"+e);
				}
			}

			@Override
			public void onComplete() {
				super.onComplete();
				// The loading dialog is dismissed in onComplete, not in onSuccess.
				closeDialog() ;
			}
		}).executeOnExecutor(AsyncTask.DUAL_THREAD_EXECUTOR);
	}
	
	private void showDialog(){
		if(mLoadDialog == null){
			mLoadDialog = DialogUtil.createLoadingDialog(this, null) ;
		}
		mLoadDialog.show();
	}
	
	private void closeDialog(){
		if(mLoadDialog != null){
			mLoadDialog.dismiss();
		}
	}
	
	private void getBlackList(){
		showDialog() ;
		GLHttpHandler.GLRequestParam mParam = new GLHttpHandler.GLRequestParam("network.device.get_black_list", BaseApp.getBindMac(),
				GLHttpHandler.GLRequestParam.RequestType.TYPE_CALL);
		new GLHttpHandler(mParam, new AbstractHandlerCallBack<JSONObject>() {
			@Override
			public void onSuccess(JSONObject t) {
				super.onSuccess(t) ;
				try {
					int mCode = t.getInt("app_code") ;
                    if (mCode == 0) {
                    	// app_data.mac_list holds MAC strings.
                    	JSONArray mJsonArray = t.getJSONObject("app_data").getJSONArray("mac_list") ;
                    	// The list is emptied first, so each fetch replaces its contents rather
                    	// than appending.
                    	mListDeviceInfo.clear() ;
                    	// keep only the known devices whose MAC is on the black list
                    	for (int i = 0; i < mJsonArray.length(); i++) {
                    		String mStrMac = mJsonArray.getString(i) ;
                    		// Each black-listed MAC is compared, ignoring case, with every known
                    		// device. A MAC with no known device is not shown, and a MAC matching
                    		// two known entries adds both.
                    		for (int j = 0; j < ICheckActivity.ListDevice.size(); j++) {
                    			DeviceInfo mTempDevice = ICheckActivity.ListDevice.get(j) ;
								if(mTempDevice.mac.equalsIgnoreCase(mStrMac)){
									mListDeviceInfo.add(mTempDevice) ;		
								}
							}
						}
                    	refreshUi(); 
                    } else {
                        MobileUtil.showToast(BlackListActivity.this, t.getString("app_msg"));
                    }
				} catch (Exception e) {}
			}

			@Override
			public void onComplete() {
				super.onComplete();
				closeDialog() ;
			}
		}).executeOnExecutor(AsyncTask.DUAL_THREAD_EXECUTOR);
	}
	
	private void refreshUi(){
		// An empty list hides both the reset button and the select-all item. A non-empty list
		// shows them again.
		if(mListDeviceInfo.size() == 0){
			mBtnResetDevices.setVisibility(View.GONE) ;
			mActionBar.hideActionItem() ;
		} else {
			mBtnResetDevices.setVisibility(View.VISIBLE) ;
			mActionBar.showActionItem() ;
		}
		mListBlackListAdapter.notifyDataSetChanged() ;
	}
}
