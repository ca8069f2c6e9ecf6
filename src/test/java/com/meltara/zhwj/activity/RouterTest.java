/*
 * Drives the router screens in Robolectric against RouterCloudServer, whose Router records both
 * feed the screens and keep what the screens send back, so each test seeds a router, acts through
 * views, then asserts on the views and on the router's fields. bind writes the MAC and client
 * secret into the preferences the screens read, so it has to run before a screen is built. The
 * helpers build touches, drags and long presses, force list layout so rows exist, and hand a
 * finished child's result to its parent by hand. Replies that arrive later are awaited with
 * waitFor and waitForToast from AppTest.
 */
package com.meltara.zhwj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.meltara.zhwj.AppTest;
import com.meltara.zhwj.R;
import com.meltara.zhwj.base.BaseApp;
import com.meltara.zhwj.model.DeviceInfo;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.RouterCloudServer;

/**
 * Router management through its screens against the router cloud stand-in.
 */
public class RouterTest extends AppTest {

	/** Binds the router at the stand-in and stores it as BindingRouterActivity does. */
	static RouterCloudServer.Router bind(String mac, String secret) {
		// The record is looked up first; its devices and settings are what the tests later change
		// and assert on.
		RouterCloudServer.Router mRouter = RouterCloudServer.router(mac);
		// bind returns the secret RouterCloudServer issued, and it is stored unless the caller
		// passes its own, which lets a test plant one that does not match.
		String mSecret = RouterCloudServer.bind(mac);
		// commit writes synchronously, so a screen built right after this returns already reads
		// the binding.
		RuntimeEnvironment.getApplication().getSharedPreferences("bbuswd", Context.MODE_PRIVATE).edit()
				.putString("routerMac", mac).putString("clientSecret", secret == null ? mSecret : secret).commit();
		return mRouter;
	}

	/**
	 * The found view is cast to TextView, so the id must name a TextView under v; a missing id
	 * ends in a NullPointerException at getText.
	 */
	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * This is the most recent dialog Robolectric recorded, which may already be closed, so callers
	 * check isShowing where that matters.
	 */
	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	static void touch(View v, int action, float y) {
		// Down time and event time are the same instant, x stays at 10 and the meta state is 0, so
		// y is the only thing that varies between calls.
		MotionEvent mEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, y, 0);
		v.dispatchTouchEvent(mEvent);
		// The event goes back to MotionEvent's pool once it has been dispatched.
		mEvent.recycle();
	}

	/** Drags the view from y by dy in ten moves, then lets go. */
	static void drag(View v, float y, float dy) {
		touch(v, MotionEvent.ACTION_DOWN, y);
		// The moves are spread evenly: for y = 5 and dy = 2000 they land at 205, 405 and so on up
		// to 2005, so the last move and the release meet at the same point.
		for (int i = 1; i <= 10; i++) {
			touch(v, MotionEvent.ACTION_MOVE, y + dy * i / 10);
		}
		touch(v, MotionEvent.ACTION_UP, y + dy);
	}

	/** The result the child set comes back to the parent as the system would hand it over. */
	static void returnResult(Activity parent, Activity child) {
		// A child that has not called finish has no final result, so the helper fails here instead
		// of passing on a half-set code.
		assertTrue(child.isFinishing());
		// The child's launching intent tells Robolectric which startActivityForResult call this
		// result answers, so the parent's onActivityResult gets the matching request code.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	@Test
	public void bindPromptBindsTheRouterThenFeaturesOpen() throws Exception {
		HomeActivity mHome = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The router tab is selected before its feature buttons are used.
		mHome.findViewById(R.id.radio_tab_rm).performClick();
		mHome.findViewById(R.id.btn_i_check).performClick();
		Dialog mPrompt = dialog();
		assertTrue(mPrompt.isShowing());
		// The prompt puts its message in the view with id text_device_name.
		assertEquals("您未绑定极路由，无法使用该功能！", text(mPrompt.getWindow().getDecorView(), R.id.text_device_name));
		mPrompt.findViewById(R.id.btn_do_bind).performClick();

		// next, from AppTest, yields the screen that the prompt's bind button started.
		BindingRouterActivity mBind = next(BindingRouterActivity.class);
		mBind.mEditMacAddress.setText("D4:EE:07:00:00:12");
		mBind.mBtnComplate.performClick();
		waitForToast(string(R.string.bind_router_success));
		assertTrue(mBind.isFinishing());
		// Both stored values must equal what RouterCloudServer holds, which shows the screen saved
		// the secret the server issued.
		assertEquals("D4:EE:07:00:00:12", BaseApp.getBindMac());
		assertEquals(RouterCloudServer.router("D4:EE:07:00:00:12").secret, BaseApp.getBindSecret());

		// Now that a router is bound, a feature button opens its screen and no prompt appears.
		mHome.findViewById(R.id.btn_key_wall).performClick();
		next(KeyWallActivity.class);
	}

	@Test
	public void iCheckListsDevicesAndActsOnThem() throws Exception {
		RouterCloudServer.Router mRouter = bind("D4:EE:07:00:00:13", null);
		// Setting the fourth seeded device online is what makes the expected count read 4.
		mRouter.devices.get(3).online = 1;
		final ICheckActivity mCheck = Robolectric.buildActivity(ICheckActivity.class).setup().get();
		final String mCount = string(R.string.current_in_devices, 4);
		// Three things are awaited together: the count, the summed speed of 768KB/s, and a pending
		// message 0 on mHandler, which is the next speed poll.
		waitFor("devices", () -> mCount.equals(mCheck.mTextDeviceCount.getText().toString())
				&& mCheck.mTextCurrentSpeed.getText().toString().equals("768KB/s") && mCheck.mHandler.hasMessages(0));
		final ListView mList = mCheck.mPullRefereshListView;
		// online first: iPhone, Living-Room-PC, the unnamed one, then the iPad
		assertEquals("未知", text(row(mList, 3), R.id.text_device_name));
		assertEquals("iPad", text(row(mList, 4), R.id.text_device_name));

		// the speed is polled every 3 s
		mRouter.devices.get(0).rate = 1048576;
		// Advancing the main looper 3 s fires the delayed poll; the first device's new rate of
		// 1048576 bytes/s is 1024KB/s, and the total moves from 768 to 1536KB/s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		waitFor("polled speed", () -> mCheck.mTextCurrentSpeed.getText().toString().equals("1536KB/s"));

		// pulling the list down reloads it
		mRouter.devices.get(3).name = "Kitchen-TV";
		// A long downward drag from the top of the list triggers its pull-to-refresh reload, which
		// picks up the changed name.
		drag(mList, 5, 2000);
		waitFor("reload", () -> "Kitchen-TV".equals(text(row(mList, 3), R.id.text_device_name)));

		// tap: the iPad's day
		mList.performItemClick(row(mList, 4), 4, 3);
		final DeviceDetailsActivity mDetails = next(DeviceDetailsActivity.class);
		// The details load after the screen opens, so the test waits for both online ranges before
		// reading the totals.
		waitFor("details", () -> mDetails.mListAdapter.getCount() == 2);
		assertEquals("2小时30分", mDetails.mTextOnLineTime.getText().toString());
		assertEquals("10.00MB", mDetails.mTextAllTraffic.getText().toString());
		// A null convertView makes the adapter inflate and bind a fresh row, so the range is
		// checked without laying out mListDevice.
		View mRange = mDetails.mListAdapter.getView(1, null, mDetails.mListDevice);
		assertEquals("12:00", text(mRange, R.id.text_on_line_time));
		assertEquals("13:00", text(mRange, R.id.text_off_line_time));

		// long press, rename
		longPress(mList, 2);
		dialog().findViewById(R.id.btn_update_device_name).performClick();
		UpdateDeviceNameActivity mRename = next(UpdateDeviceNameActivity.class);
		((TextView) dialog().findViewById(R.id.edit_device_name)).setText("Study-PC");
		dialog().findViewById(R.id.btn_complate).performClick();
		waitForToast("修改名称成功");
		// The list row only changes once the rename screen's result is handed to mCheck.
		returnResult(mCheck, mRename);
		assertEquals("Study-PC", text(row(mList, 2), R.id.text_device_name));
		assertEquals("Study-PC", mRouter.devices.get(1).name);

		// long press, speed limit
		longPress(mList, 2);
		dialog().findViewById(R.id.btn_restrict_device_speed).performClick();
		RestrictDeviceSpeedActivity mRestrict = next(RestrictDeviceSpeedActivity.class);
		mRestrict.mBtnRestrictSpeedSwitch.performClick();
		waitForToast("限制速度成功!");
		assertEquals(View.VISIBLE, mRestrict.mLlayoutRestrictGroup.getVisibility());
		mRestrict.mEditUpLoad.setText("64");
		mRestrict.mEditDownLoad.setText("128");
		// The toast is cleared because the switch already showed the same text, and waitForToast
		// would otherwise match that one.
		ShadowToast.reset();
		mRestrict.mBtnRestrict.performClick();
		waitForToast("限制速度成功!");
		assertTrue(mRestrict.mBtnRestrictSpeedSwitch.isSelected());
		// Going back finishes the screen with its result, which is then returned to the list.
		mRestrict.onBackPressed();
		returnResult(mCheck, mRestrict);
		assertEquals(View.VISIBLE, row(mList, 2).findViewById(R.id.img_speed_mark).getVisibility());
		// The router keeps the download limit that was typed in.
		assertEquals(128, mRouter.devices.get(1).qosDown);

		// long press, force offline
		longPress(mList, 1);
		dialog().findViewById(R.id.btn_disconnected).performClick();
		ForciblyDisconnectedActivity mOffline = next(ForciblyDisconnectedActivity.class);
		// The confirmation is a dialog whose message names the device through the
		// forcibly_disconnected_formate string.
		assertEquals(string(R.string.forcibly_disconnected_formate, "iPhone"), text(dialog().getWindow().getDecorView(), R.id.text_device_name));
		dialog().findViewById(R.id.btn_forcibly_disconnected).performClick();
		waitForToast("强制断开成功");
		returnResult(mCheck, mOffline);
		ImageView mIcon = (ImageView) row(mList, 1).findViewById(R.id.img_device_icon);
		// The drawable is matched by the resource it was created from, so the row must show
		// exactly ic_device once the device is blocked.
		assertEquals(R.drawable.ic_device, shadowOf(mIcon.getDrawable()).getCreatedFromResId());
		assertEquals(1, mRouter.devices.get(0).block);

		// the black list: select all, restore
		mCheck.mActionBar.findViewById(R.id.action_bar_action).performClick();
		final BlackListActivity mBlack = next(BlackListActivity.class);
		waitFor("black list", () -> mBlack.mListBlackListAdapter.getCount() == 1);
		// Unlike the device list, the black list has no header, so its first device is row 0.
		assertEquals("iPhone", text(row(mBlack.mListView, 0), R.id.text_black_device_name));
		// In the black list, the action bar button selects every row.
		mBlack.mActionBar.findViewById(R.id.action_bar_action).performClick();
		// The return value is dropped: the call only measures and lays out the list so the
		// selection reaches the rows before the button is read.
		row(mBlack.mListView, 0);
		// The button label ends with the count of ticked devices.
		assertEquals(string(R.string.rest_checked_devices) + "(1台)", mBlack.mBtnResetDevices.getText().toString());
		mBlack.mBtnResetDevices.performClick();
		waitForToast("恢复设备成功");
		assertEquals(0, mRouter.devices.get(0).block);
		// With every device restored, the restore button is hidden.
		assertEquals(View.GONE, mBlack.mBtnResetDevices.getVisibility());
	}

	/** A speed request that ends after the screen paused schedules no further poll. */
	@Test
	public void pausedICheckPollsNoMore() throws Exception {
		// A nonzero rate makes the answer visible as a speed other than 0KB/s.
		bind("D4:EE:07:00:00:19", null).devices.get(0).rate = 1048576;
		ActivityController<ICheckActivity> mController = Robolectric.buildActivity(ICheckActivity.class).setup();
		// The screen pauses right after setup, while its first speed request is still out.
		final ICheckActivity mCheck = mController.pause().get();
		waitFor("the speed", () -> !mCheck.mTextCurrentSpeed.getText().toString().equals("0KB/s"));
		// the request's end comes just after its answer
		Thread.sleep(500);
		// Running the main looper delivers the request's end, which would post the next poll if
		// the screen were not paused.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(mCheck.mHandler.hasMessages(0));
		mController.resume();
		// On resume the screen queues its poll again.
		waitFor("polling again", () -> mCheck.mHandler.hasMessages(0));
	}

	/** The row the list shows at this position (in ICheckActivity the pull header is position 0). */
	static View row(ListView list, int position) {
		// The list is measured and laid out at a fixed 480 by 2000 so that its children exist and
		// have positions before they are read.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		// getChildAt counts from the first visible position, so an unscrolled list maps a position
		// straight to a child index; a row outside the laid-out range comes back as null.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Holds a finger on the row past the long-press time, then lifts it; only the menu may open. */
	static void longPress(ListView list, int position) {
		View mRow = row(list, position);
		// The touch lands halfway down the row, so it falls on that row and no other.
		float mY = mRow.getTop() + mRow.getHeight() / 2f;
		touch(list, MotionEvent.ACTION_DOWN, mY);
		// Holding 200 ms past the system long-press timeout lets the pending long-click callback
		// fire before the finger lifts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
		touch(list, MotionEvent.ACTION_UP, mY);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dialog().isShowing());
		// No started activity means the release was not also taken as an item click.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
	}

	@Test
	public void keyWallTogglesTransmitPower() throws Exception {
		RouterCloudServer.Router mRouter = bind("D4:EE:07:00:00:14", null);
		// The screen reads the key wall as on from this power value; switching it off sets "max",
		// and switching it back restores "140".
		mRouter.txpwr = "140";
		final KeyWallActivity mWall = Robolectric.buildActivity(KeyWallActivity.class).setup().get();
		// The screen fetches the power when it opens, so the test waits for the switch to reflect
		// it.
		waitFor("txpwr", () -> mWall.mBtnKeyWall.isSelected());
		mWall.mBtnKeyWall.performClick();
		waitForToast(string(R.string.key_wall_close_success));
		assertFalse(mWall.mBtnKeyWall.isSelected());
		assertEquals("max", mRouter.txpwr);
		mWall.mBtnKeyWall.performClick();
		waitForToast(string(R.string.key_wall_open_success));
		assertEquals("140", mRouter.txpwr);
	}

	@Test
	public void healthRouterSetsSleepTimerAndLed() throws Exception {
		RouterCloudServer.Router mRouter = bind("D4:EE:07:00:00:15", null);
		// The times are kept as digits without a colon, and the hour has no leading zero.
		mRouter.sleepStart = "2330";
		mRouter.sleepEnd = "630";
		final HealthRouterActivity mHealth = Robolectric.buildActivity(HealthRouterActivity.class).setup().get();
		waitFor("timer and led", () -> mHealth.mLlayoutWifiTimeGroup.getVisibility() == View.VISIBLE && mHealth.mBtnLedSwitch.isSelected());
		// the router keeps the sleep window, the screen the Wi-Fi hours
		assertEquals("06:30", mHealth.mBtnStartTime.getText().toString());
		assertEquals("23:30", mHealth.mBtnEndTime.getText().toString());

		// start 06:30 -> 07:00 on the wheels: hours one up, minutes thirty down
		mHealth.mBtnStartTime.performClick();
		// One wheel item is taken as twice TEXT_SIZE, so each drag moves a whole number of items
		// starting from y = 100.
		int mItem = mHealth.mWvHours.TEXT_SIZE * 2;
		drag(mHealth.mWvHours, 100, -mItem);
		drag(mHealth.mWvMins, 100, 30 * mItem);
		dialog().findViewById(R.id.btn_ok).performClick();
		waitForToast("WIFI定时设置成功!");
		assertEquals("07:00", mHealth.mBtnStartTime.getText().toString());
		assertEquals("2330", mRouter.sleepStart);
		// Only the router's sleepEnd follows the new Wi-Fi start, stored as "0700", while
		// sleepStart stays "2330".
		assertEquals("0700", mRouter.sleepEnd);

		mHealth.mBtnWifiTimerSwitch.performClick();
		waitForToast("WIFI定时关闭成功!");
		assertEquals(View.GONE, mHealth.mLlayoutWifiTimeGroup.getVisibility());
		// Turning the timer off sets sleepStart to "0", and turning it back on writes both times
		// again.
		assertEquals("0", mRouter.sleepStart);
		mHealth.mBtnWifiTimerSwitch.performClick();
		waitForToast("WIFI定时设置成功!");
		assertEquals("2330", mRouter.sleepStart);
		assertEquals("0700", mRouter.sleepEnd);

		mHealth.mBtnLedSwitch.performClick();
		waitForToast("路由器面板灯已关闭成功!");
		// The LED state is kept as 0 for off and 1 for on.
		assertEquals(0, mRouter.led);
		mHealth.mBtnLedSwitch.performClick();
		waitForToast("路由器面板灯打开成功!");
		assertEquals(1, mRouter.led);
	}

	@Test
	public void refusalsShowTheServersMessage() throws Exception {
		// a stale client secret: the call's signature is refused and nothing changes
		RouterCloudServer.Router mRouter = bind("D4:EE:07:00:00:16", "0123456789abcdef");
		KeyWallActivity mWall = Robolectric.buildActivity(KeyWallActivity.class).setup().get();
		// The screen's first load on opening is already refused, so this toast shows before any
		// click; it is cleared so the click's own refusal is awaited separately.
		waitForToast("签名错误");
		ShadowToast.reset();
		mWall.mBtnKeyWall.performClick();
		waitForToast("签名错误");
		// txpwr still reads "max", so the refused call changed nothing.
		assertEquals("max", mRouter.txpwr);

		// a blank name: the router's refusal is shown, the dialog stays and no result goes back
		bind("D4:EE:07:00:00:16", null);
		DeviceInfo mDevice = new DeviceInfo();
		// This MAC matches the device at index 2, whose name is checked at the end.
		mDevice.mac = "00:1A:2B:3C:4D:03";
		mDevice.name = "iPad";
		UpdateDeviceNameActivity mRename = Robolectric.buildActivity(UpdateDeviceNameActivity.class,
				new Intent().putExtra(ICheckActivity.EXTRA_OBJ_DEVICE_INFO, mDevice)).setup().get();
		// Two spaces make the name blank but not empty.
		mRename.mEditDeviceName.setText("  ");
		mRename.mBtnComplate.performClick();
		waitForToast("设备名称不能为空");
		assertTrue(mRename.mDialog.isShowing());
		// RESULT_CANCELED is the code an activity has when it never set one, so the screen
		// returned nothing.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(mRename).getResultCode());
		assertEquals("iPad", mRouter.devices.get(2).name);
	}

	@Test
	public void speedLimitRulesAndCancel() throws Exception {
		RouterCloudServer.Router mRouter = bind("D4:EE:07:00:00:17", null);
		DeviceInfo mDevice = new DeviceInfo();
		mDevice.mac = "00:1A:2B:3C:4D:01";
		mDevice.name = "iPhone";
		RestrictDeviceSpeedActivity mRestrict = Robolectric.buildActivity(RestrictDeviceSpeedActivity.class,
				new Intent().putExtra(ICheckActivity.EXTRA_OBJ_DEVICE_INFO, mDevice)).setup().get();
		// the switch turns limiting on, with no speeds yet
		mRestrict.mBtnRestrictSpeedSwitch.performClick();
		waitForToast("限制速度成功!");
		assertEquals(View.VISIBLE, mRestrict.mLlayoutRestrictGroup.getVisibility());
		ShadowToast.reset();
		// The missing-field toasts are read at once, with no wait, so the check happens before any
		// request is sent.
		mRestrict.mBtnRestrict.performClick();
		assertEquals("请输入上行速度", ShadowToast.getTextOfLatestToast());
		mRestrict.mEditUpLoad.setText("64");
		mRestrict.mBtnRestrict.performClick();
		assertEquals("请输入下行速度", ShadowToast.getTextOfLatestToast());
		// Neither refused attempt reached the router.
		assertEquals(0, mRouter.devices.get(0).qosUp);
		// 0 is a valid speed
		mRestrict.mEditDownLoad.setText("0");
		ShadowToast.reset();
		mRestrict.mBtnRestrict.performClick();
		waitForToast("限制速度成功!");
		assertEquals(64, mRouter.devices.get(0).qosUp);

		// the switch, when on, cancels the limit
		mRestrict.mBtnRestrictSpeedSwitch.performClick();
		waitForToast("取消限制速度成功!");
		assertEquals(0, mRouter.devices.get(0).qosStatus);
		assertFalse(mRestrict.mBtnRestrictSpeedSwitch.isSelected());
		assertEquals(View.GONE, mRestrict.mLlayoutRestrictGroup.getVisibility());
		// Cancelling also sets the screen's result, and the device passed back carries qosStatus
		// 0.
		assertEquals(RestrictDeviceSpeedActivity.RESTRICT_DEVICE_RESULT_CODE, shadowOf(mRestrict).getResultCode());
		assertEquals(0, ((DeviceInfo) shadowOf(mRestrict).getResultIntent().getSerializableExtra(ICheckActivity.EXTRA_OBJ_DEVICE_INFO)).qosStatus);
	}

	@Test
	public void blackListRestoresSomeThenShowsItEmpty() throws Exception {
		RouterCloudServer.Router mRouter = bind("D4:EE:07:00:00:18", null);
		// The second and third devices are blocked, so the black list starts with two rows.
		mRouter.devices.get(1).block = 1;
		mRouter.devices.get(2).block = 1;
		final ICheckActivity mCheck = Robolectric.buildActivity(ICheckActivity.class).setup().get();
		waitFor("devices", () -> mCheck.mListDeviceAdapter.getCount() == 4);
		mCheck.mActionBar.findViewById(R.id.action_bar_action).performClick();
		final BlackListActivity mBlack = next(BlackListActivity.class);
		waitFor("black list", () -> mBlack.mListBlackListAdapter.getCount() == 2);

		// one row ticked: only that device is restored
		row(mBlack.mListView, 1).performClick();
		assertEquals(string(R.string.rest_checked_devices) + "(1台)", mBlack.mBtnResetDevices.getText().toString());
		mBlack.mBtnResetDevices.performClick();
		waitForToast("恢复设备成功");
		assertEquals(1, mRouter.devices.get(1).block);
		assertEquals(0, mRouter.devices.get(2).block);
		// The remaining row is the one still blocked, so it moves up to row 0.
		assertEquals("Living-Room-PC", text(row(mBlack.mListView, 0), R.id.text_black_device_name));
		// nothing is ticked now: the button is disabled and counts nothing
		assertFalse(mBlack.mBtnResetDevices.isEnabled());
		assertEquals(string(R.string.rest_checked_devices), mBlack.mBtnResetDevices.getText().toString());

		// the last one restored: the list is empty and says so
		ShadowToast.reset();
		// Select all again ticks the last remaining device.
		mBlack.mActionBar.findViewById(R.id.action_bar_action).performClick();
		// The list is laid out again so the new selection reaches its row before the button is
		// pressed.
		row(mBlack.mListView, 0);
		mBlack.mBtnResetDevices.performClick();
		waitForToast("恢复设备成功");
		assertEquals(0, mRouter.devices.get(1).block);
		assertEquals(View.VISIBLE, mBlack.mTextEmpty.getVisibility());
		assertEquals(View.GONE, mBlack.mBtnResetDevices.getVisibility());
		// With nothing left in the list, the select-all action is hidden but keeps its space.
		assertEquals(View.INVISIBLE, mBlack.mActionBar.findViewById(R.id.action_bar_action).getVisibility());
	}
}
