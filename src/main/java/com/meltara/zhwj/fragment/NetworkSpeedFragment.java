/*
 * Runs a Wi-Fi download speed test and reports the result in kilobytes. Tapping start checks for
 * Wi-Fi and fetches an XML list of test nodes through AQueryHandler. It then passes the node URLs
 * to an HttpHandler, whose callbacks move the dial and speed text during the run. On success those
 * callbacks fill a reusable result dialog with the KB figure and a range label. While the request
 * or test is running, the start and about buttons and the host's other tabs are disabled, and each
 * end path turns them back on.
 */
package com.meltara.zhwj.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.XmlDom;
import com.meltara.zhwj.R;
import com.meltara.zhwj.activity.AboutSpeedRunActivity;
import com.meltara.zhwj.activity.HomeActivity;
import com.meltara.zhwj.base.BaseFragment;
import com.meltara.zhwj.core.annotation.ContentById;
import com.meltara.zhwj.core.annotation.ViewById;
import com.meltara.zhwj.core.config.Config;
import com.meltara.zhwj.core.task.AsyncTask;
import com.meltara.zhwj.core.util.DialogUtil;
import com.meltara.zhwj.core.util.MobileUtil;
import com.meltara.zhwj.core.util.NumberUtil;
import com.meltara.zhwj.model.HttpResult;
import com.meltara.zhwj.model.UserInfo;
import com.meltara.zhwj.net.AQueryHandler;
import com.meltara.zhwj.net.AbstractHandlerCallBack;
import com.meltara.zhwj.net.HttpHandler;
import com.meltara.zhwj.net.URLParam;
import com.meltara.zhwj.view.DashBoardView;

import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

@ContentById(R.layout.fragment_network_speed)
public class NetworkSpeedFragment extends BaseFragment{

	@ViewById(R.id.dash_board_network_speed)
	DashBoardView mDashBoardView;
	
	@ViewById(R.id.text_speed_value)
	TextView mTextSpeedValue;
	
	@ViewById(click="onClickStartTest",value=R.id.btn_start_test)
	Button mBtnStartTest;
	
	@ViewById(click="onClickAboutSpeedRun",value=R.id.btn_about_speed_run)
	Button mBtnAboutSpeedRun;
	
	/**
	 * Result dialog, built once in init and reshown with fresh text after each successful test.
	 */
	Dialog mDialog;
	/**
	 * These two views live in the dialog's inflated layout, not in the fragment's own content
	 * view.
	 */
	TextView mTextBroadbandSpeedValue,mTextRange;
	
	UserInfo mUserInfo;
	
	AQueryHandler mQueryHandler;
	
	final Logger mLogger = Logger.getLogger(AQueryHandler.class.getSimpleName());
	
	public static Fragment getInstance(){
		return new NetworkSpeedFragment();
	}

	@Override
	public void onCreateView(View v) {
		super.onCreateView(v);
		init();
	}
	
	/**
	 * Inflates the result layout with a null parent and keeps its text views, so
	 * showSpeedResultDialog only has to set text and show.
	 */
	private void init(){
		mUserInfo = UserInfo.getInstance(getActivity());
		View mView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_speed_test_success_result, null);
		mTextBroadbandSpeedValue = (TextView) mView.findViewById(R.id.text_broadband_speed_value);
		mTextRange = (TextView) mView.findViewById(R.id.text_broadband_range);
		mDialog = DialogUtil.createDialog(getActivity(), mView,true,null);
		
		mQueryHandler = new AQueryHandler(getActivity());
	}
	
	public void onClickAboutSpeedRun(View v){
		startActivity(new Intent(getActivity(), AboutSpeedRunActivity.class));
	}
	
	private void showSpeedResultDialog(long length){
		mTextRange.setText(getBroadbandValue(length));
		mTextBroadbandSpeedValue.setText(getSpannable(formatByteToKBStr(length),getResources().getString(R.string.speed_unit)));
		mDialog.show();
	}
	
	/**
	 * A test starts only on Wi-Fi; otherwise a toast asks for Wi-Fi and the UI is left untouched.
	 */
	public void onClickStartTest(View v){
		if(!MobileUtil.isWifi(getActivity())){
			MobileUtil.showToast(getActivity(), getResources().getString(R.string.pleass_use_wifi));
		}else{
			readySpeedTest();
		}
	}
	
	@SuppressLint("HandlerLeak")
	private void startTest(HttpHandler.HttpConfig mHttpConfig){
		new HttpHandler(new  AbstractHandlerCallBack<HttpResult>() {
			
			@Override
			public void onLoad(Object... values) {
				super.onLoad(values);
				// values[0] must be a Long; the dial gets whole KB, e.g. 5,000 bytes gives 4.
				long mLength = (Long)values[0];
				mDashBoardView.setValue(mLength/1024);
				mTextSpeedValue.setText(formatByteToKBStr(mLength));
			}
			
			@Override
			public void onSuccess(HttpResult result) {
				super.onSuccess(result);
				String mLength = formatByteToKBStr(result.avgDownloadLength);
				mDashBoardView.setValue(result.avgDownloadLength/1024);
				mTextSpeedValue.setText(mLength);
				showSpeedResultDialog(result.avgDownloadLength);
			}
			
			@Override
			public void onComplete() {
				super.onComplete();
				resetStartButton();
				enableOtherTabs(true);
			}
			
		},mHttpConfig).executeOnExecutor(AsyncTask.DUAL_THREAD_EXECUTOR);
	}
	
	/**
	 * Locks the UI first (start button off, dial and text at zero, other tabs off), then requests
	 * the node list. Each early exit below re-enables the button and tabs, and only the success
	 * path hands over to startTest.
	 */
	private void readySpeedTest(){
		mBtnStartTest.setEnabled(false);
		mTextSpeedValue.setText(getResources().getString(R.string.zero));
		mDashBoardView.setValue(0L);
		URLParam mParam = new URLParam(getActivity(),Config.getValue("com.meltara.zhwj.url.speedTest"),Config.getValue("com.meltara.zhwj.method.getTestSpeedNode"));
		if(!TextUtils.isEmpty(mUserInfo.lanId))mParam.put("lanId", mUserInfo.lanId);
		mBtnStartTest.setText(getString(R.string.testing));
		enableOtherTabs(false);
		mQueryHandler.ajax(mParam,new AjaxCallback<XmlDom>() {
			
			@Override
			public void callback(String url, XmlDom object, AjaxStatus status) {
				super.callback(url, object, status);
				mLogger.info("URL:"+ url);
				if(object == null){
					resetStartButton();
					enableOtherTabs(true);
					MobileUtil.showToast(getActivity(), getResources().getString(R.string.request_error));
					return;
				}
				
				mLogger.info("RESULT:"+object);
				// Anything other than a "successful" value of 1 counts as a failure, including a
				// missing tag. In that case the server's errorMsg text is shown, or request_error
				// when there is none.
				if(NumberUtil.toInt(object.text("successful")) != 1){
					MobileUtil.showToast(getActivity(), TextUtils.isEmpty(object.text("errorMsg")) ? getResources().getString(R.string.request_error) : object.text("errorMsg"));
					resetStartButton();
					enableOtherTabs(true);
					return;
				}
				
				
				// Expects node elements under a nodes element; zero nodes is reported as a request
				// error instead of starting a test.
				List<XmlDom> mListDom = object.tag("nodes").tags("node");
				if(mListDom.size()==0){
					resetStartButton();
					enableOtherTabs(true);
					MobileUtil.showToast(getActivity(), getResources().getString(R.string.request_error));
					return;
				}
				
				// Each node's url attribute is collected in document order; the first one is also
				// passed as HttpConfig's first argument, next to the full list that includes it.
				List<String> mListAddress = new LinkedList<String>();
				for (XmlDom dom : mListDom) {
					mListAddress.add(dom.attr("url"));
				}
				
				startTest(new HttpHandler.HttpConfig(mListDom.get(0).attr("url"),mListAddress));
				mBtnStartTest.setText(getResources().getString(R.string.testing));
			}
			
			@Override
			public void failure(int code, String message) {
				super.failure(code, message);
				resetStartButton();
				enableOtherTabs(true);
			}
			
		});
	}
	
	/**
	 * Toggles the about button and, only when hosted by HomeActivity, asks it to toggle its other
	 * tabs, passing this fragment's tab id radio_tab_nst.
	 */
	private void enableOtherTabs(boolean isEnable){
		mBtnAboutSpeedRun.setEnabled(isEnable);
		Activity mActivity = getActivity();
		if(mActivity instanceof HomeActivity){
			((HomeActivity) mActivity).enableOtherTabs(R.id.radio_tab_nst, isEnable);
		}
		
	}
	
	private void resetStartButton(){
		mBtnStartTest.setEnabled(true);
		mBtnStartTest.setText(getResources().getString(R.string.begin_test));
	}
	
	// Each entry is "label,min,max" in KB; the last entry is used when no range matches.
	private String getBroadbandValue(long length){
		String[] mArrayRange = getResources().getStringArray(R.array.speed_range_arrays);
		float mLength = length/1024.0f;
		for(int i = 0; i < mArrayRange.length; i ++){
			
				String[] mValues = mArrayRange[i].split(",");
				long mMinLength = NumberUtil.toLong(mValues[1]);
				long mMaxLength = NumberUtil.toLong(mValues[2]);
				if((mLength >= mMinLength && mLength < mMaxLength) || i == (mArrayRange.length-1)){
					return mValues[0];
				}
		}
		return "";
	}
	
	/**
	 * Only the unit is drawn at half size: for value "512" and a four-character unit the span
	 * covers characters 3 to 7.
	 */
	private SpannableString getSpannable(String value,String unit){
		SpannableString mSpanStr = new SpannableString(value + unit);
		mSpanStr.setSpan(new RelativeSizeSpan(0.5f), value.length(), value.length()+unit.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return mSpanStr;
	}
	
	/**
	 * Integer division truncates to whole KB, so 1,023 bytes gives "0" and 2,560 bytes gives "2".
	 */
	public String formatByteToKBStr(long fileSize) {
		return (fileSize == 0L) ? "0": (fileSize / 1024)+"";
	}
	
	
}
