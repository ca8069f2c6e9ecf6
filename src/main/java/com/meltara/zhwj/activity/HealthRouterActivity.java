/*
 * Controls two router settings: a daily WiFi timer and the panel LED. init builds a time-picker
 * dialog with hour and minute wheels, then loads the current state through getWifiTimer and
 * getLedStatus. The router stores a sleep window, so the screen shows it inverted: the WiFi start
 * button holds the sleep end and the reverse, and setWifiTimer swaps them back when sending. Start
 * and end both "0" mean the timer is off. Each switch's selected state mirrors the router and
 * changes only after a request returns app_code 0.
 */
package com.meltara.zhwj.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;

import com.meltara.zhwj.R;
import com.meltara.zhwj.base.BaseActivity;
import com.meltara.zhwj.base.BaseApp;
import com.meltara.zhwj.core.annotation.ContentById;
import com.meltara.zhwj.core.annotation.ViewById;
import com.meltara.zhwj.core.task.AsyncTask;
import com.meltara.zhwj.core.util.DialogUtil;
import com.meltara.zhwj.core.util.MobileUtil;
import com.meltara.zhwj.core.util.NumberUtil;
import com.meltara.zhwj.net.AbstractHandlerCallBack;
import com.meltara.zhwj.net.GLHttpHandler;
import com.meltara.zhwj.net.GLHttpHandler.GLRequestParam;
import com.meltara.zhwj.view.NumericWheelAdapter;
import com.meltara.zhwj.view.WheelView;

import java.util.Calendar;

import org.json.JSONObject;

@ContentById(R.layout.activity_health_router)
public class HealthRouterActivity extends BaseActivity{
	
	/**
	 * click names the handler method; onClickTimeChoose serves both time buttons and tells them
	 * apart by view id.
	 */
	@ViewById(click = "onClickWifiTimerSwitch", value = R.id.btn_wifi_timer_switch)
	Button mBtnWifiTimerSwitch;
	
	@ViewById(click = "onClickTimeChoose", value = R.id.btn_start_time)
	Button mBtnStartTime;
	
	@ViewById(click = "onClickTimeChoose", value = R.id.btn_end_time)
	Button mBtnEndTime;
	
	/**
	 * Selected means the LED is on, as set by getLedStatus and flipped after a successful change.
	 */
	@ViewById(click = "onClickLedSwitch", value = R.id.btn_plan_led_switch)
	Button mBtnLedSwitch;
	
	@ViewById(R.id.llayout_wifi_time_group)
	LinearLayout mLlayoutWifiTimeGroup;
	
	/**
	 * Gives the wheels their first position, the current hour and minute, until a time button
	 * presets them.
	 */
	Calendar calendar = Calendar.getInstance();
	WheelView mWvHours;
	WheelView mWvMins;
	
	Button mBtnOk;
	Button mBtnCancel;

	Dialog mDialog;
	Dialog mLoadDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}
	
	private void init(){
		View mView = LayoutInflater.from(this).inflate(R.layout.dialog_time_wheel, null);
		this.mBtnOk = (Button)mView.findViewById(R.id.btn_ok);
		
		this.mWvHours = (WheelView)mView.findViewById(R.id.hour);
		// The %02d format makes every item two digits, so hour and minute text join into HHMM such
		// as "0730".
		this.mWvHours.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		this.mWvHours.setCyclic(true);
		this.mWvHours.setLabel("时");
		this.mWvHours.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY));
		// Integer division happens first: a 1920-pixel-high screen gives 19 * 3 = 57.
		this.mWvHours.TEXT_SIZE = (MobileUtil.getScreenHeight(this) / 100) * 3;
		
		this.mWvMins = (WheelView)mView.findViewById(R.id.min);
		this.mWvMins.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		this.mWvMins.setCyclic(true);
		this.mWvMins.setLabel("分");
		this.mWvMins.TEXT_SIZE = this.mWvHours.TEXT_SIZE;
		this.mWvMins.setCurrentItem(calendar.get(Calendar.MINUTE));
		
		// One dialog is reused for both time buttons; onClickTimeChoose resets its wheels and OK
		// handler each time.
		this.mDialog = DialogUtil.createFullDialog(this, mView);
		
		this.mBtnCancel = (Button)mView.findViewById(R.id.btn_cancel);
		this.mBtnCancel.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		getWifiTimer();
		getLedStatus();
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
	
	/**
	 * If the timer is on, "0","0" turns it off; otherwise the buttons' HH:MM text is sent without
	 * colons, e.g. "07:30" becomes "0730".
	 */
	public void onClickWifiTimerSwitch(View v){
		if(mBtnWifiTimerSwitch.isSelected()){
			setWifiTimer(null,"0", "0");
		}else{
			setWifiTimer(null,mBtnStartTime.getText().toString().replace(":", ""), mBtnEndTime.getText().toString().replace(":", ""));
		}
	}
	
	public void onClickLedSwitch(View v){
		showDialog();
		// The method is chosen by the current state: a selected button sends off, otherwise on.
		GLRequestParam mParam = new GLRequestParam((mBtnLedSwitch.isSelected() ? "system.led.off" : "system.led.on"), BaseApp.getBindMac(), GLRequestParam.RequestType.TYPE_CALL);
		new GLHttpHandler(mParam, new AbstractHandlerCallBack<JSONObject>(){
			@Override
			public void onSuccess(JSONObject t) {
				super.onSuccess(t);
				try {
					int mCode = t.getInt("app_code");
					if(mCode == 0){
						// The toast reads the state before the flip on the next line, so it names
						// the action that was taken.
						MobileUtil.showToast(HealthRouterActivity.this, mBtnLedSwitch.isSelected() ? "路由器面板灯已关闭成功!" : "路由器面板灯打开成功!");
						mBtnLedSwitch.setSelected(!mBtnLedSwitch.isSelected());
					}else{
						MobileUtil.showToast(HealthRouterActivity.this, mBtnLedSwitch.isSelected() ? "路由器面板灯关闭失败!" : "路由器面板灯打开失败!");
					}
				} catch (Exception e) { 
				}
			}
			
			@Override
			public void onComplete() {
				super.onComplete();
				closeDialog();
			}
		}).executeOnExecutor(AsyncTask.DUAL_THREAD_EXECUTOR);
		
		
	}
	
	public void onClickTimeChoose(final  View view){
		// Expects HH:MM text on the tapped button; "08:15" presets the wheels to 8 and 15.
		String[] mTimes = ((Button)view).getText().toString().split(":");
		mWvHours.setCurrentItem(NumberUtil.toInt(mTimes[0]));
		mWvMins.setCurrentItem(NumberUtil.toInt(mTimes[1]));
		
		this.mDialog.show();
		// The OK listener is replaced on every call, so it always refers to the button tapped most
		// recently.
		this.mBtnOk.setOnClickListener(new OnClickListener() {				
			@Override
			public void onClick(View v) {
				if(view instanceof Button){
					// The wheel value replaces only the edited end of the range; the other end is
					// read from the other button.
					setWifiTimer(view, 
							view.getId() == mBtnStartTime.getId() ? mWvHours.getCurrentText() + mWvMins.getCurrentText() : mBtnStartTime.getText().toString().replace(":", ""), 
							view.getId() == mBtnStartTime.getId() ? mBtnEndTime.getText().toString().replace(":", "") : mWvHours.getCurrentText() + mWvMins.getCurrentText()
							);
				}
				mDialog.dismiss();
			}
		});
	}
	
	private void getWifiTimer(){
		showDialog();
		GLRequestParam mParam = new GLRequestParam("network.wireless.get_sleep", BaseApp.getBindMac(), GLRequestParam.RequestType.TYPE_CALL);
		new GLHttpHandler(mParam, new AbstractHandlerCallBack<JSONObject>(){
			@Override
			public void onSuccess(JSONObject t) {
				super.onSuccess(t);
				try {
					int mCode = t.getInt("app_code");
					if(mCode == 0){
						JSONObject mData = t.getJSONObject("app_data");
						
						// Both values arrive as strings holding HHMM numbers, e.g. "2230".
						int mStartTime = NumberUtil.toInt(mData.getString("start"));
						int mEndTime = NumberUtil.toInt(mData.getString("end"));
						
						// Both zero is how the router reports the sleep timer as off.
						if(mStartTime == 0 && mEndTime == 0){
							mBtnWifiTimerSwitch.setSelected(false);
						}else{
							mBtnWifiTimerSwitch.setSelected(true);
							// Padding restores leading zeros: 600 becomes "0600", then "06:00".
							String mStartStr = String.format("%04d", mStartTime);
							
							String mEndStr = String.format("%04d", mEndTime);
							
							mStartStr = mStartStr.substring(0, 2) + ":" + mStartStr.substring(2, 4);
							mEndStr = mEndStr.substring(0, 2) + ":" + mEndStr.substring(2, 4);
							
							// The sleep end is shown as the WiFi start, and the other way round
							mBtnStartTime.setText(mEndStr);
							mBtnEndTime.setText(mStartStr);
						}
						// The time buttons are shown only while the timer is on.
						mLlayoutWifiTimeGroup.setVisibility(mBtnWifiTimerSwitch.isSelected() ? View.VISIBLE : View.GONE);
					}
				} catch (Exception e) { 
				}
			}
			
			@Override
			public void onComplete() {
				super.onComplete();
				closeDialog();
			}
		}).executeOnExecutor(AsyncTask.DUAL_THREAD_EXECUTOR);
	}
	
	/**
	 * v is the time button to update on success, or null when called from the switch handler;
	 * startTime and endTime are WiFi-on times in HHMM.
	 */
	private void setWifiTimer(final View v, String startTime, String endTime){
		showDialog();
		GLRequestParam mParam = new GLRequestParam("network.wireless.set_sleep", BaseApp.getBindMac(), GLRequestParam.RequestType.TYPE_CALL);
		// The sleep window is the inverse of the WiFi on-time
		mParam.put("start", endTime);
		mParam.put("end", startTime);
		new GLHttpHandler(mParam, new AbstractHandlerCallBack<JSONObject>(){
			@Override
			public void onSuccess(JSONObject t) {
				super.onSuccess(t);
				try {
					int mCode = t.getInt("app_code");
					if(mCode == 0){
						// The new text is taken from the wheels, which hold the chosen time only
						// when v came from the picker.
						if(v != null){
							((Button) v).setText(mWvHours.getCurrentText() + ":" + mWvMins.getCurrentText());
						}
						// "0","0" is the request to turn the timer off, so success leaves the
						// switch unselected.
						if(startTime.equals("0") && endTime.equals("0")){
							MobileUtil.showToast(HealthRouterActivity.this, "WIFI定时关闭成功!");
							mBtnWifiTimerSwitch.setSelected(false);
						}else{
							MobileUtil.showToast(HealthRouterActivity.this, "WIFI定时设置成功!");
							mBtnWifiTimerSwitch.setSelected(true);
						}
						mLlayoutWifiTimeGroup.setVisibility(mBtnWifiTimerSwitch.isSelected() ? View.VISIBLE : View.GONE);
					}else{
						if(startTime.equals("0") && endTime.equals("0")){
							MobileUtil.showToast(HealthRouterActivity.this, "WIFI定时关闭失败!");
						}else{
							MobileUtil.showToast(HealthRouterActivity.this, "WIFI定时设置失败!");
						}
					}
				} catch (Exception e) { 
				}
			}
			
			@Override
			public void onComplete() {
				super.onComplete();
				closeDialog();
			}
		}).executeOnExecutor(AsyncTask.DUAL_THREAD_EXECUTOR);
	}
	
	private void getLedStatus(){
		GLRequestParam mParam = new GLRequestParam("system.led.get_status", BaseApp.getBindMac(), GLRequestParam.RequestType.TYPE_CALL);
		new GLHttpHandler(mParam, new AbstractHandlerCallBack<JSONObject>(){
			@Override
			public void onSuccess(JSONObject t) {
				super.onSuccess(t);
				try {
					int mCode = t.getInt("app_code");
					if(mCode == 0){
						JSONObject mData = t.getJSONObject("app_data");
						// Any non-zero status counts as LED on.
						mBtnLedSwitch.setSelected(mData.getInt("status") != 0);
					}
				} catch (Exception e) { 
				}
			}
			
			@Override
			public void onComplete() {
				super.onComplete();
				// This request shares the loading dialog with getWifiTimer, so whichever finishes
				// first dismisses it.
				closeDialog();
			}
		}).executeOnExecutor(AsyncTask.DUAL_THREAD_EXECUTOR);
	}
}
