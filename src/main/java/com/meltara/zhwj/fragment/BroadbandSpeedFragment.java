/*
 * Drives the broadband speed-up screen: it fetches the account's speed-up state from the server,
 * shows the current rate and remaining time, and lets a bound user start a speed-up, stop it at
 * once, or move its stop time. Every server read goes through querySpeedInfo, which fills the
 * shared mSpeedInfo and then hands control to a per-caller callback that decides the next step,
 * such as opening the hour-picker dialog. The picker's seek bar and tip text are bound when that
 * dialog is first built, so onClickComplate and the add and minus buttons depend on it having been
 * shown. isUpdateSpeedUp decides whether Complete reschedules or starts, isUpdateForUser records
 * whether the user moved the bar, and mCanExit stays false while a start, stop or reschedule
 * request is pending.
 */
package com.meltara.zhwj.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.XmlDom;
import com.meltara.zhwj.R;
import com.meltara.zhwj.activity.BindingAccountActivity;
import com.meltara.zhwj.activity.HomeActivity;
import com.meltara.zhwj.activity.TimeListActivity;
import com.meltara.zhwj.base.BaseFragment;
import com.meltara.zhwj.core.annotation.AnnotationFactory;
import com.meltara.zhwj.core.annotation.ContentById;
import com.meltara.zhwj.core.annotation.StringById;
import com.meltara.zhwj.core.annotation.ViewById;
import com.meltara.zhwj.core.config.Config;
import com.meltara.zhwj.core.util.DialogUtil;
import com.meltara.zhwj.core.util.MobileUtil;
import com.meltara.zhwj.core.util.NumberUtil;
import com.meltara.zhwj.model.SpeedInfo;
import com.meltara.zhwj.model.UserInfo;
import com.meltara.zhwj.net.AQueryHandler;
import com.meltara.zhwj.net.URLParam;
import com.meltara.zhwj.view.ControlSpeed;
import com.meltara.zhwj.view.SeekBarPop;
import com.meltara.zhwj.view.TimeCounter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 宽带提速
 */
@SuppressLint("SimpleDateFormat")
@ContentById(R.layout.fragment_broadband_speed)
public class BroadbandSpeedFragment extends BaseFragment {

	/**
	 * 缓存key
	 */
	final String REFRESH_CONFIG = "refreshConfig";

	/**
	 * Key inside the REFRESH_CONFIG shared preferences under which refreshSpeedInfo stores the
	 * time of its last successful refresh, in milliseconds.
	 */
	final String REFRESH_TIME = "refreshTime";

	/**
	 * 刷新超时间隔，5分钟
	 */
	final long REFRESH_TIME_OUT_VALUE = 5 * 60 * 1000;

	/**
	 * 广播 刷新页面
	 */
	public static final String BROADCAST_RECEIVER_REFRESH = "broadcastReceiverSpeedInfoRefresh";

	/**
	 * 速度信息对象
	 */
	public static final String EXTRA_OBJ_SPEEDINFO = "extraObjSpeedInfo";

	/**
	 * 当前 带宽 的String串
	 */
	@StringById(R.string.current_broadband)
	String mCurrentBroadband;

	/**
	 * 请求队列
	 */
	AQueryHandler mQuery;

	/**
	 * Named after AQueryHandler, so the request URLs and results logged here appear under that
	 * logger's name.
	 */
	final Logger mLogger = Logger.getLogger(AQueryHandler.class.getSimpleName());

	/**
	 * 启动 宽带提速 界面
	 */
	public final static int SPEED_FRAGMENT_REQUEST_CODE = 1001;

	/**
	 * 返回当前Fragment实例 此方法方便管理 Fragment
	 * 
	 * @return
	 */
	public static Fragment getInstance() {
		// Each call builds a fresh fragment with no arguments; all state is loaded later in init.
		return new BroadbandSpeedFragment();
	}

	/**
	 * Seek bar inside the hour-picker dialog; a progress of p means a stop time p + 1 hours after
	 * the server time, so progress 0 is one hour.
	 */
	@ViewById(R.id.seek_bar_pop_time)
	SeekBarPop mSeekBarPop;

	/**
	 * Shows the remaining speed-up time, set from mSpeedInfo.timeLeft after each successful query.
	 */
	@ViewById(R.id.time_counter_speed)
	TimeCounter mTimeCounter;

	@ViewById(R.id.text_current_broadband)
	TextView mTextCurrentBroadband;

	/**
	 * 开通宽带宽带 和 修改可提速宽带按钮
	 */
	@ViewById(click = "onClickEditBroadbandSpeed", value = R.id.btn_edit_broadband_speed)
	Button mBtnEditBroadBand;

	@ViewById(click = "onClickSlidingMenu", value = R.id.btn_sliding_menu)
	Button mBtnSlidingMenu;

	/**
	 * 购买宽带按钮
	 */
	@ViewById(click = "onClickBuyTime", value = R.id.btn_buy_time)
	Button mBtnBuyTime;

	/**
	 * 绑定账号对话框
	 */
	Dialog mBindAccountDialog;

	/**
	 * Buttons of the bind-account dialog, looked up once when that dialog is first built.
	 */
	Button mBtnBindGo, mBtnBindCancel;

	/**
	 * 停止提升宽对话框
	 */
	Dialog mStopSpeedUpDialog;

	/**
	 * 提速宽带Control 控件
	 */
	@ViewById(R.id.controlspeed_broadband)
	ControlSpeed mControlSpeed;

	/**
	 * Overwritten field by field by querySpeedInfo on each successful reply and read by every
	 * action; until the first query succeeds it holds only the defaults of a new SpeedInfo.
	 */
	SpeedInfo mSpeedInfo = new SpeedInfo();

	/**
	 * 是否更新服务器提速时间操作
	 */
	boolean isUpdateSpeedUp = false;

	/**
	 * Reloaded by the refresh broadcast; a bindStatus other than 1 sends the buy button and the
	 * switch to the bind-account dialog.
	 */
	UserInfo mUserInfo;
	/**
	 * 是否可以从当前页面退出
	 */
	boolean mCanExit = true;

	/**
	 * 是否是用户真正更新了 时间
	 */
	boolean isUpdateForUser = false;

	/**
	 * 时间 加法按钮
	 */
	@ViewById(click = "onClickAddTime", value = R.id.btn_time_add)
	Button mBtnAdd;

	/**
	 * 当前可提速 时间对话框
	 */
	Dialog mDialogChooseTime;

	/**
	 * 滑动 当前时间 加
	 */
	public void onClickAddTime(View v) {
		// The null check covers clicks before the picker dialog has bound the seek bar. A
		// programmatic setProgress reports fromUser as false, so the flag is set here by hand to
		// let updateSpeedUpTime send the change.
		if (mSeekBarPop != null) {
			isUpdateForUser = true;
			mSeekBarPop.setProgress(mSeekBarPop.getProgress() + 1);
		}
	}

	/**
	 * 时间 减法按钮
	 */
	@ViewById(click = "onClickMinusTime", value = R.id.btn_time_minus)
	Button mBtnMinus;

	/**
	 * 选择时间提示文本
	 */
	@StringById(R.string.choose_time_tip)
	String mStrTip;

	/**
	 * Tip line in the picker; its text later supplies the date shown on the edit button.
	 */
	@ViewById(R.id.text_choose_time_tip)
	TextView mTextTip;

	/**
	 * 滑动 当前时间 减
	 */
	public void onClickMinusTime(View v) {
		if (mSeekBarPop != null) {
			// SeekBar clamps progress to the range 0..max, so pressing minus at 0 leaves the bar
			// at 0 while the flag below still records a user change.
			mSeekBarPop.setProgress(mSeekBarPop.getProgress() - 1);
			isUpdateForUser = true;
		}
	}

	@ViewById(click = "onClickCloseDialog", value = R.id.btn_dialog_close)
	Button mBtnClose;

	/**
	 * 可提速设置完成按钮
	 */
	@ViewById(click = "onClickComplate", value = R.id.btn_complate)
	Button mBtnComplate;

	@Override
	public void onCreateView(View v) {
		// init runs after the base call and uses mTextCurrentBroadband and mControlSpeed, which
		// must already be bound by then.
		super.onCreateView(v);
		init();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 是否 可从当前页面 退出
	 * 
	 * @return
	 */
	public boolean canExit() {
		// False from the moment a start, stop or reschedule request is sent until its outcome is
		// applied or the picker is closed.
		return mCanExit;
	}

	/**
	 * 页面初始化
	 */
	private void init() {
		mUserInfo = UserInfo.getInstance(getActivity());
		mQuery = new AQueryHandler(getActivity());
		// Shows 0M until the first query returns the real rate.
		mTextCurrentBroadband.setText(getSpannable("0M"));
		// Clears the stored refresh time, so each new view starts with no earlier refresh
		// recorded.
		MobileUtil.clearShareValues(getActivity(), REFRESH_CONFIG);
		// 接受刷新广播
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(BROADCAST_RECEIVER_REFRESH); // 注册广播
		// Registered on the activity here and unregistered in onDestroy; the two calls must stay
		// paired.
		getActivity().registerReceiver(mReceiver, mFilter);
		// An unbound account gets no server query and the rate line is hidden; INVISIBLE rather
		// than GONE keeps its space in the layout.
		if (mUserInfo.bindStatus == 1) {
			mTextCurrentBroadband.setVisibility(View.VISIBLE);
			refreshSpeedInfo();
		} else {
			mTextCurrentBroadband.setVisibility(View.INVISIBLE);
		}
		// The switch is wired in code rather than by annotation; each tap goes to
		// onClickControlSpeed.
		mControlSpeed.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickControlSpeed();
			}
		});
	}

	/**
	 * 刷新提速 服务器端信息
	 */
	private void refreshSpeedInfo() {
		querySpeedInfo(new AjaxCallback<XmlDom>() {
			public void callback(String url, XmlDom object, AjaxStatus status) {
				super.callback(url, object, status);
				// APPLY_OK means a speed-up is running, so the switch shows on and the edit button
				// appears. A reservedResetTime of 0 means no stop time is booked, so the button
				// offers to set one instead of showing the booked stop date.
				if (mSpeedInfo.speedupStatus.equals(SpeedInfo.APPLY_OK)) {
					mControlSpeed.setState(false, true);
					mBtnEditBroadBand.setVisibility(View.VISIBLE);
					Calendar c = Calendar.getInstance();
					c.setTime(new Date(mSpeedInfo.reservedResetTime));
					if (mSpeedInfo.reservedResetTime == 0) {
						mBtnEditBroadBand.setText("修改提速时间");
					} else {
						mBtnEditBroadBand.setText("将于"
								+ String.format("%tY年%tm月%td日 %tH:%tM停止提速", c, c, c, c, c,
										c));
					}
				} else {
					mControlSpeed.setState(false, false);
					mBtnEditBroadBand.setVisibility(View.GONE);
				}
				// This callback runs only after a successful query, because querySpeedInfo calls
				// it only then, so the stored time marks the last good refresh.
				Map<String, Object> mMap = new HashMap<String, Object>();
				mMap.put(REFRESH_TIME, System.currentTimeMillis());
				MobileUtil
						.writeToSharedPreferences(getActivity(),
								REFRESH_CONFIG, mMap);
				// querySpeedInfo leaves the loading dialog open on success, so each callback
				// closes it.
				closeLoading();
			}
		});
	}

	/**
	 * 查询服务器提速时间
	 * 
	 * @param aCallBack
	 */
	private void querySpeedInfo(final AjaxCallback<XmlDom> aCallBack) {
		// The loading dialog opens here; the error paths close it, while on success closing it is
		// left to aCallBack.
		showLoading();
		URLParam mParam = new URLParam(getActivity(), Config.getValue("com.meltara.zhwj.url.speedUp"),
				Config.getValue("com.meltara.zhwj.method.heartBeat"));
		// cid is the MD5 of the user id, sent alongside the plain id and the lanId.
		mParam.put("cid", MobileUtil.md5(mUserInfo.id));
		mParam.put("uid", mUserInfo.id);
		mParam.put("lanId", mUserInfo.lanId);
		mQuery.ajax(mParam, new AjaxCallback<XmlDom>() {
			@Override
			public void callback(String url, XmlDom object, AjaxStatus status) {
				super.callback(url, object, status);
				mLogger.info("URL:" + url);
				if (object == null) {
					MobileUtil.showToast(getActivity(), getResources()
							.getString(R.string.request_error));
					closeLoading();
				} else {
					mLogger.info("RESULT:" + object);
					// Any successful value other than 1 counts as failure; the server's errorMsg
					// is shown when it is present, otherwise the generic request-error text.
					if (NumberUtil.toInt(object.text("successful")) != 1) {
						MobileUtil.showToast(getActivity(), TextUtils.isEmpty(object.text("errorMsg"))
								? getResources().getString(R.string.request_error) : object.text("errorMsg"));
						closeLoading();
					} else {
						// Every SpeedInfo field is overwritten from its own tag, with the
						// NumberUtil helpers turning each tag's text into the number or time that
						// is stored.
						mSpeedInfo.rate = NumberUtil.toLong(object.tag("rate")
								.text());
						mSpeedInfo.reservedReset = NumberUtil
								.toInt(object.tag("reservedReset").text());
						mSpeedInfo.reservedResetTime = NumberUtil
								.parseTime(object.tag("reservedResetTime")
										.text());
						mSpeedInfo.reservedSpeedup = NumberUtil
								.toInt(object.tag("reservedSpeedup").text());
						mSpeedInfo.reservedSpeedupRate = NumberUtil
								.toLong(object.tag("reservedSpeedupRate").text());
						mSpeedInfo.reservedSpeedupTime = NumberUtil
								.parseTime(object.tag("reservedSpeedupTime")
										.text());
						mSpeedInfo.speedupStatus = object.tag("speedupStatus")
								.text();
						mSpeedInfo.speedupType = NumberUtil.toInt(object.tag(
								"speedupType").text());
						mSpeedInfo.timeLeft = NumberUtil.toInt(object.tag(
								"timeLeft").text());
						mSpeedInfo.timeUsed = NumberUtil.toInt(object.tag(
								"timeUsed").text());
						// serverTime is the base for every stop time this screen computes, so the
						// stop times follow the server clock rather than the phone's.
						mSpeedInfo.serverTime = NumberUtil
								.parseTime(object.tag("serverTime").text());
						mTextCurrentBroadband.setText(getSpannable(NumberUtil
								.b2m(mSpeedInfo.rate)));
						// timeLeft is in minutes, as the sixty-minute check in onClickControlSpeed
						// relies on, and is shown after conversion by min2Hour.
						mTimeCounter.setValue(NumberUtil
								.min2Hour(mSpeedInfo.timeLeft));
						mTextCurrentBroadband
								.setVisibility(mUserInfo.bindStatus != 1 ? View.INVISIBLE
										: View.VISIBLE);
						// aCallBack runs only on a successful reply, after mSpeedInfo is fully
						// updated; a null callback is allowed.
						if (aCallBack != null) {
							aCallBack.callback(url, object, status);
						}
					}
				}
			}

			// A transport failure only closes the loading dialog; aCallBack is not called, so no
			// follow-up step runs.
			public void failure(int code, String message) {
				super.failure(code, message);
				closeLoading();
			};
		});
	}

	/**
	 * Opens the side menu only when the host is HomeActivity; in any other activity the tap does
	 * nothing.
	 */
	public void onClickSlidingMenu(View v) {
		Activity mActivity = getActivity();
		if (mActivity instanceof HomeActivity) {
			((HomeActivity) mActivity).getSlidingMenu().showMenu(true);
		}
	}

	/**
	 * Loading对话框
	 */
	Dialog mLoadingDialog;

	private void showLoading() {
		// Built on first use and reused, so repeated queries share one dialog.
		if (mLoadingDialog == null) {
			mLoadingDialog = DialogUtil.createLoadingDialog(getActivity(), null);
		}
		mLoadingDialog.show();
	}

	/**
	 * 关闭 Loading对话框
	 */
	private void closeLoading() {
		// Does nothing if the loading dialog was never built.
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}
	}

	/**
	 * 点击 购买 宽带
	 * 
	 * @param v
	 */
	public void onClickBuyTime(View v) {
		// Unbound users get the bind dialog; bound users open the time list with the last loaded
		// mSpeedInfo, which is the untouched initial object if no query has succeeded yet.
		if (mUserInfo.bindStatus != 1) {
			showBindAccountDialog();
		} else {
			Intent mIntent = new Intent(getActivity(), TimeListActivity.class);
			mIntent.putExtra(EXTRA_OBJ_SPEEDINFO, mSpeedInfo);
			getActivity().startActivity(mIntent);
		}
	}

	/**
	 * Control的 开关回调
	 */
	public void onClickControlSpeed() {
		// The order of checks matters: binding comes first, then a running switch leads to the
		// stop confirmation, and only a stopped switch reaches the start path.
		if (mUserInfo.bindStatus != 1) {
			showBindAccountDialog();
		} else if (mControlSpeed.isStop()) {
			// 弹出确认提示框
			showStopSpeedUpDialog();
		} else {
			// 剩余提速时间不足1小时，不能打开提速开关。
			if (mSpeedInfo.timeLeft < 60) {
				MobileUtil.showToast(getActivity(), getResources().getString(R.string.not_speed_up));
			} else {
				// The status is reloaded before the picker opens, so serverTime, the base of the
				// stop time shown, is fresh.
				querySpeedInfo(new AjaxCallback<XmlDom>() {
					public void callback(String url, XmlDom object, AjaxStatus status) {
						super.callback(url, object, status);
						// False makes Complete start a new speed-up rather than reschedule one.
						isUpdateSpeedUp = false;
						closeLoading();
						// With timeLeft 150, max is 150 / 60 = 2 and the picker starts at progress
						// 0, showing a stop time one hour after serverTime.
						showChooseTimeDialog(0, (int) (mSpeedInfo.timeLeft / 60), false);
					};
				});
			}
		}
	}

	private void enableOtherTabs(boolean isEnable) {
		Activity mActivity = getActivity();
		// Turns the menu button, the buy button and, through HomeActivity.enableOtherTabs with
		// R.id.radio_tab_bbus, the other tabs on or off together.
		mBtnSlidingMenu.setEnabled(isEnable);
		if (mActivity instanceof HomeActivity) {
			((HomeActivity) mActivity).enableOtherTabs(R.id.radio_tab_bbus, isEnable);
		}
		mBtnBuyTime.setEnabled(isEnable);
	}

	/**
	 * 停止提速和取消修改提速时间操作
	 */
	private void immediatelyStopSpeedUp() {
		// Every outcome below re-enables the tabs, the edit button and the switch, and sets
		// mCanExit back to true.
		enableOtherTabs(false);
		mBtnEditBroadBand.setEnabled(false);
		mCanExit = false;
		URLParam mParam = new URLParam(getActivity(), Config.getValue("com.meltara.zhwj.url.speedUp"),
				Config.getValue("com.meltara.zhwj.method.addResetRequest"));
		mParam.put("lanId", mUserInfo.lanId);
		// Judging by refreshSpeedInfo, setState's second argument is the running state; here the
		// first argument is true only while the request is in flight. A null reply or a failure
		// puts the switch back to running (false, true), because the stop did not happen.
		mControlSpeed.setState(true, false);
		mControlSpeed.setEnabled(false);
		mQuery.ajax(mParam, new AjaxCallback<XmlDom>() {
			public void callback(String url, XmlDom object, AjaxStatus status) {
				super.callback(url, object, status);
				if (object == null) {
					MobileUtil.showToast(getActivity(),
							getResources().getString(R.string.request_error));
					mControlSpeed.setState(false, true);
					mControlSpeed.setEnabled(true);
					mBtnEditBroadBand.setEnabled(true);
					mCanExit = true;
					enableOtherTabs(true);
				} else {
					// A reply whose successful flag is not 1 shows the server's errorMsg, with no 5 s
					// delay, and the screen then shows the state that the server reports.
					if (NumberUtil.toInt(object.text("successful")) != 1) {
						enableOtherTabs(true);
						mBtnEditBroadBand.setEnabled(true);
						mControlSpeed.setState(false, false);
						mControlSpeed.setEnabled(true);
						MobileUtil.showToast(getActivity(), TextUtils.isEmpty(object.text("errorMsg"))
								? getResources().getString(R.string.request_error) : object.text("errorMsg"));
						mCanExit = true;
						mBtnEditBroadBand.setVisibility(View.GONE);
						// The rate line falls back to the account's realRate divided by 1024
						// twice, and refreshSpeedInfo then reloads the server state.
						mTextCurrentBroadband
								.setText(getSpannable(mUserInfo.realRate / 1024
										/ 1024 + "M"));
						refreshSpeedInfo();
					} else {
						// On success the controls are restored only after 5 seconds; mCanExit and
						// the disabled controls keep the user on this screen until then.
						MobileUtil.postDelayed(new Runnable() {
							public void run() {
								enableOtherTabs(true);
								mBtnEditBroadBand.setEnabled(true);
								mControlSpeed.setState(false, false);
								mControlSpeed.setEnabled(true);
								MobileUtil
										.showToast(
												getActivity(),
												getResources()
														.getString(
																R.string.stop_speed_up_success));
								mCanExit = true;
								mBtnEditBroadBand.setVisibility(View.GONE);
								mTextCurrentBroadband
										.setText(getSpannable(mUserInfo.realRate
												/ 1024 / 1024 + "M"));
							}
						}, 5 * 1000);
					}
				}
			}

			// A transport failure restores the running state without a toast.
			public void failure(int code, String message) {
				super.failure(code, message);
				mCanExit = true;
				mControlSpeed.setState(false, true);
				mControlSpeed.setEnabled(true);
				mBtnEditBroadBand.setEnabled(true);
				enableOtherTabs(true);
			};
		});
	}

	/**
	 * 修改 提速 时间
	 * 
	 * @param v
	 */
	public void onClickEditBroadbandSpeed(View v) {
		querySpeedInfo(new AjaxCallback<XmlDom>() {
			public void callback(String url, XmlDom object, AjaxStatus status) {
				super.callback(url, object, status);
				// Minutes from the server time to the booked stop. For example, a stop booked 210
				// minutes ahead gives 210, so mHasHour is 3 and the picker opens at progress 2,
				// which the listener maps back to 3 hours. With no stop booked, reservedResetTime
				// is 0 and the result is negative.
				long mHasMins = (mSpeedInfo.reservedResetTime - mSpeedInfo.serverTime) / 1000 / 60;
				// Editing is refused only when both hold: under an hour to the booked stop and
				// under 120 minutes left. A negative mHasMins (no stop booked) passes the first
				// test, so then timeLeft alone decides.
				if (mHasMins < 60 && mSpeedInfo.timeLeft < 120) {
					// 距停止提速不足1小时且剩余时间不足2小时，不能修改提速时间。
					MobileUtil.showToast(getActivity(), getResources().getString(R.string.not_speed_up));
					closeLoading();
				} else {
					int mHasHour = (int) (mHasMins / 60);
					if (mSpeedInfo.reservedResetTime == 0) {
						// With no booked stop, mHasHour 1 makes the picker open at progress 0, one
						// hour ahead.
						mHasHour = 1;
					}
					isUpdateSpeedUp = true;
					closeLoading();
					// max is the number of whole hours left: a timeLeft of 300 gives 5.
					showChooseTimeDialog(mHasHour - 1, (int) (mSpeedInfo.timeLeft / 60), true);
				}
			};
		});
	}

	/**
	 * 显示绑定 账号对话框
	 */
	public void showBindAccountDialog() {
		// Built once and reused; a call while the dialog is already showing does nothing.
		if (mBindAccountDialog == null || !mBindAccountDialog.isShowing()) {
			if (mBindAccountDialog == null) {
				View mView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_bind_account, null);
				mBindAccountDialog = DialogUtil.createDialog(getActivity(), mView, null);
				mBtnBindCancel = (Button) mView.findViewById(R.id.btn_cancel);
				mBtnBindCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mBindAccountDialog.dismiss();
					}
				});
				mBtnBindGo = (Button) mView.findViewById(R.id.btn_do_bind);
				mBtnBindGo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mBindAccountDialog.dismiss();
						Intent mIntent = new Intent(getActivity(),
								BindingAccountActivity.class);
						// Passes the current user id, with isRegister set to false.
						mIntent.putExtra("userId", mUserInfo.id);
						mIntent.putExtra("isRegister", false);
						startActivity(mIntent);
					}
				});
			}
			mBindAccountDialog.show();
		}
	}

	/**
	 * 显示 停止 提速对话框
	 */
	public void showStopSpeedUpDialog() {
		if (mStopSpeedUpDialog == null || !mStopSpeedUpDialog.isShowing()) {
			if (mStopSpeedUpDialog == null) {
				// Reuses the bind-account layout, replacing its message and the label of its
				// confirm button; confirm dismisses the dialog before the stop request is sent.
				View mView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_bind_account, null);
				mStopSpeedUpDialog = DialogUtil.createDialog(getActivity(), mView, null);
				((TextView) mView.findViewById(R.id.text_device_name)).setText("是否立即停止宽带提速?");
				Button mBtnCancel = (Button) mView.findViewById(R.id.btn_cancel);
				mBtnCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mStopSpeedUpDialog.dismiss();
					}
				});
				Button mBtnOk = (Button) mView.findViewById(R.id.btn_do_bind);
				mBtnOk.setText("确定");
				mBtnOk.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mStopSpeedUpDialog.dismiss();
						immediatelyStopSpeedUp();
					}
				});
			}
			mStopSpeedUpDialog.show();
		}
	}

	/**
	 * 打开选择 提速对话框
	 */
	public void showChooseTimeDialog(int value, int max, boolean isUpdate) {
		// A call while the picker is showing is ignored. Each new showing resets isUpdateForUser,
		// so only bar moves made during this showing count as user changes.
		if (mDialogChooseTime == null || !mDialogChooseTime.isShowing()) {
			Calendar c = Calendar.getInstance();
			isUpdateForUser = false;
			if (mDialogChooseTime == null) {
				View mView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_time_seekbar, null);
				mDialogChooseTime = DialogUtil.createFullDialog(getActivity(), mView);
				// Runs the annotation binding over the dialog's own view, which fills the
				// annotated fields whose ids live in dialog_time_seekbar; the add and minus
				// handlers check for this with their null tests.
				AnnotationFactory.initView(this, mView);
				mSeekBarPop.setSeekBarText((TextView) mView.findViewById(R.id.text_time_title));
			}
			if (isUpdate) {
				// setMax comes before setProgress so that an older, smaller max does not clamp the
				// new value.
				mSeekBarPop.setMax(max);
				mSeekBarPop.setProgress(value);
			}
			// The listener is replaced on every showing and rewrites the tip text from serverTime
			// on each progress change.
			mSeekBarPop.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					System.out.println(fromUser);
					if (fromUser) {
						isUpdateForUser = true;
					}
					Calendar c = Calendar.getInstance();
					c.setTime(new Date(mSpeedInfo.serverTime));
					// Progress 2 gives serverTime plus 3 hours; a max of 1 with the bar disabled
					// pins the result to 1 hour.
					c.add(Calendar.HOUR, mSeekBarPop.getMax() == 1
							&& !mSeekBarPop.isEnabled() ? 1 : progress + 1);
					mTextTip.setText(mStrTip
							+ String.format("%tY年%tm月%td日 %tH:%tM停止提速", c, c, c, c,
									c, c));
				}
			});
			// When rescheduling, the first text shows the stop already booked, or one hour after
			// serverTime if none is booked, rather than a time derived from the bar.
			if (isUpdate) {
				if (mSpeedInfo.reservedResetTime == 0) {
					c.setTime(new Date(mSpeedInfo.serverTime));
					c.add(Calendar.HOUR, 1);
				} else {
					c.setTime(new Date(mSpeedInfo.reservedResetTime));
				}
			} else {
				// In start mode the bar is set here; a max of 1 gives one hour, otherwise value +
				// 1 hours.
				mSeekBarPop.setMax(max);
				mSeekBarPop.setProgress(value);
				c.setTime(new Date(mSpeedInfo.serverTime));
				c.add(Calendar.HOUR, max == 1 ? 1 : value + 1);
			}
			// The tip text is mStrTip followed by the formatted stop time; updateSpeedUpTime and
			// startSpeedUp later strip mStrTip from it to label the edit button.
			mTextTip.setText(mStrTip
					+ String.format("%tY年%tm月%td日 %tH:%tM停止提速", c, c, c, c, c,
							c));
			mDialogChooseTime.show();
		}
	}

	/**
	 * 关闭 提速对话框
	 * 
	 * @param v
	 */
	public void onClickCloseDialog(View v) {
		if (mDialogChooseTime != null) {
			// Dismissing the picker sets mCanExit back to true whenever the dialog exists.
			mCanExit = true;
			mDialogChooseTime.dismiss();
		}
	}

	/**
	 * 可提速 时间 拖动后 点击完成 回调
	 * 
	 * @param v
	 */
	public void onClickComplate(View v) {
		// isUpdateSpeedUp was set when the picker was opened: true from the edit button, false
		// from the switch.
		if (isUpdateSpeedUp) {
			updateSpeedUpTime();
		} else {
			// Closing the dialog sets mCanExit to true, so this must run before startSpeedUp sets
			// it back to false.
			onClickCloseDialog(null);
			startSpeedUp();
		}
	}

	/**
	 * 更新提速时间
	 */
	private void updateSpeedUpTime() {
		// A request is sent only when the bar allows more than one choice and the user moved it;
		// otherwise the dialog closes and the success toast appears without contacting the server.
		if (!(mSeekBarPop.getMax() == 1) && isUpdateForUser) {
			Calendar c = Calendar.getInstance();
			c.setTime(new Date(mSpeedInfo.serverTime));
			// Uses the same rule as the picker listener, so the time sent matches the one shown in
			// the tip.
			c.add(Calendar.HOUR,
					mSeekBarPop.getMax() == 1 && !mSeekBarPop.isEnabled() ? 1
							: mSeekBarPop.getProgress() + 1);
			SimpleDateFormat mSmp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			mCanExit = false;
			URLParam mParam = new URLParam(getActivity(),
					Config.getValue("com.meltara.zhwj.url.speedUp"),
					Config.getValue("com.meltara.zhwj.method.addReservedResetRequest"));
			mParam.put("lanId", mUserInfo.lanId);
			// effectiveTime is sent as device-local time in the yyyy-MM-dd HH:mm:ss form.
			mParam.put("effectiveTime", mSmp.format(c.getTime()));
			mQuery.post(true, mParam,
					R.string.update_speed_up_success,
					new AjaxCallback<XmlDom>() {
						@Override
						public void callback(String url, XmlDom object,
								AjaxStatus status) {
							super.callback(url, object, status);
							// Closing the picker also restores mCanExit; the edit button then
							// shows the new stop time taken from the tip text.
							onClickCloseDialog(null);
							mBtnEditBroadBand.setVisibility(View.VISIBLE);
							mBtnEditBroadBand.setText("将于"
									+ mTextTip.getText().toString()
											.replace(mStrTip, ""));
						}
					});
		} else {
			onClickCloseDialog(null);
			MobileUtil.showToast(
					getActivity(),
					getResources().getString(R.string.update_speed_up_success));
		}

	}

	@SuppressLint("SimpleDateFormat")
	/**
	 * 立即开始 提速业务
	 */
	private void startSpeedUp() {
		// mCanExit goes false before the request, and each reply path and the failure path set it
		// back.
		mCanExit = false;
		Calendar c = Calendar.getInstance();
		c.setTime(new Date(mSpeedInfo.serverTime));
		c.add(Calendar.HOUR, mSeekBarPop.getMax() == 1
				&& !mSeekBarPop.isEnabled() ? 1 : mSeekBarPop.getProgress() + 1);
		SimpleDateFormat mSmp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		URLParam mParam = new URLParam(getActivity(), Config.getValue("com.meltara.zhwj.url.speedUp"),
				Config.getValue("com.meltara.zhwj.method.addSpeedupRvdResetRequest"));
		mParam.put("lanId", mUserInfo.lanId);
		// fastSpeed carries the account's tisuRateDesc value as it is.
		mParam.put("fastSpeed", mUserInfo.tisuRateDesc);
		mParam.put("effectiveTime", mSmp.format(c.getTime()));
		// Pending state while starting; success leaves the switch at (false, true), the running
		// state, while each error path puts it at (false, false).
		mControlSpeed.setState(true, true);
		mControlSpeed.setEnabled(false);
		enableOtherTabs(false);
		mQuery.ajax(mParam, new AjaxCallback<XmlDom>() {
			@Override
			public void callback(String url, XmlDom object, AjaxStatus status) {
				super.callback(url, object, status);
				mLogger.info("URL:" + url);
				if (object == null) {
					mControlSpeed.setEnabled(true);
					mControlSpeed.setState(false, false);
					// A null reply and a reply whose successful flag is not 1 both end in the
					// failure result dialog; a transport failure restores the controls with no
					// dialog.
					showTipDialog(false);
					mCanExit = true;
					enableOtherTabs(true);
				} else {
					mLogger.info("RESULT:" + object);
					if (NumberUtil.toInt(object.text("successful")) != 1) {
						mControlSpeed.setEnabled(true);
						mControlSpeed.setState(false, false);
						showTipDialog(false);
						mCanExit = true;
						enableOtherTabs(true);
					} else {
						// As with stopping, success is applied after a 5 second delay, and the
						// result dialog appears last.
						MobileUtil.postDelayed(new Runnable() {
							public void run() {
								enableOtherTabs(true);
								mCanExit = true;
								mControlSpeed.setEnabled(true);
								mControlSpeed.setState(false, true);
								mBtnEditBroadBand.setVisibility(View.VISIBLE);
								mBtnEditBroadBand.setText("将于"
										+ mTextTip.getText().toString()
												.replace(mStrTip, ""));
								showTipDialog(true);
							}
						}, 5 * 1000);
					}
				}
			}

			public void failure(int code, String message) {
				super.failure(code, message);
				mControlSpeed.setEnabled(true);
				mControlSpeed.setState(false, false);
				mCanExit = true;
				enableOtherTabs(true);
			};
		});
	}

	/**
	 * 显示提示对话框
	 */
	public void showTipDialog(boolean isSuccess) {
		View mView = LayoutInflater.from(getActivity()).inflate(
				isSuccess ? R.layout.dialog_speed_up_success_result
						: R.layout.dialog_speed_up_faile_result, null);
		if (isSuccess) {
			TextView mTextSpeedValue = (TextView) mView .findViewById(R.id.text_speed_up_value);
			// The dialog text, and on dismiss the current-rate line, show tisuRateDesc divided by
			// 1024 twice with an M suffix.
			final String mSpeedValue = mUserInfo.tisuRateDesc / 1024 / 1024 + "M";
			mTextSpeedValue.setText(String.format(getResources().getString(R.string.speed_up_success_tip),mSpeedValue));
			DialogUtil.createDialog(getActivity(), mView, true,new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					mTextCurrentBroadband.setText(getSpannable(mSpeedValue));
				}
			}).show();
		} else {
			// The failure dialog has no dismiss listener, so the rate line is left as it was.
			DialogUtil.createDialog(getActivity(), mView, true, null).show();
		}
		
	}

	/**
	 * 设置 宽带 大小 样式
	 * 
	 * @return
	 */
	private SpannableString getSpannable(String rateText) {
		// Only the rate part after the mCurrentBroadband label is styled. For example, rateText 0M
		// covers indices from the label's length to that length plus 2, drawn green at twice the
		// size.
		SpannableString mSpanStr = new SpannableString(mCurrentBroadband + rateText);
		ForegroundColorSpan mColorspan = new ForegroundColorSpan(getResources()
				.getColor(R.color.green));
		mSpanStr.setSpan(mColorspan, mCurrentBroadband.length(),
				mCurrentBroadband.length() + rateText.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mSpanStr.setSpan(new RelativeSizeSpan(2), mCurrentBroadband.length(),
				mCurrentBroadband.length() + rateText.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return mSpanStr;
	}

	/**
	 * 接受提速信息刷新广播
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// UserInfo is reloaded before the query, so a changed binding or rate is what the
			// following query and screens use.
			if (intent.getAction().equals(BROADCAST_RECEIVER_REFRESH)) {
				mUserInfo = UserInfo.getInstance(getActivity());
				refreshSpeedInfo();
			}
		}
	};

	/**
	 * 注销广播
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in init on the same activity.
		getActivity().unregisterReceiver(mReceiver);
	}
}
