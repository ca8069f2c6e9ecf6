/*
 * Drives the speed-test tab of HomeActivity under Robolectric with a faked active network, and
 * checks the dial, the result dialog and the speed tier against what the local BroadbandServer
 * download node really sent. ShadowRealSleep records the node's byte count each time a thread
 * wakes, so the expected rate comes from the same one-second ticks the app counts. openSpeedTab
 * must run before mHome, mBtnStart or mTextValue are used, and a second call replaces them with a
 * new activity. The remaining tests cover a refused start off Wi-Fi, a failed node request, a node
 * list that fails part way, and the about-speed page.
 */
package com.meltara.zhwj.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.meltara.zhwj.AppTest;
import com.meltara.zhwj.R;
import com.meltara.zhwj.RealShadows;
import com.meltara.zhwj.activity.AboutSpeedRunActivity;
import com.meltara.zhwj.activity.HomeActivity;
import com.meltara.zhwj.core.task.AsyncTask;
import com.meltara.zhwj.model.HttpResult;
import com.meltara.zhwj.net.AbstractHandlerCallBack;
import com.meltara.zhwj.net.HttpHandler;
import com.meltara.zhwj.view.DashBoardView;

import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.BroadbandServer;

/**
 * The network speed test on Home's second tab against the stand-in's download node, and its
 * "about speed" page.
 */
public class NetworkSpeedTest extends AppTest {

	/** The project's real sleep; each wake also notes the bytes the node has served by then. */
	@Implements(SystemClock.class)
	public static class ShadowRealSleep extends RealShadows.RealSleep {
		/**
		 * Keyed by thread because several threads sleep during a test and only the ticking one
		 * matters. The concurrent map lets background threads add entries while the test thread
		 * reads them.
		 */
		static final Map<Thread, List<Long>> mServedAt = new ConcurrentHashMap<Thread, List<Long>>();

		@Implementation
		protected static void sleep(long ms) {
			// Sleeps first, so the recorded count is the node's total at the end of each tick, not
			// at its start.
			RealShadows.RealSleep.sleep(ms);
			// A thread gets its list on its first sleep, and each later wake appends to that list.
			mServedAt.computeIfAbsent(Thread.currentThread(), t -> new ArrayList<Long>()).add(BroadbandServer.served());
		}
	}

	HomeActivity mHome;
	Button mBtnStart;
	TextView mTextValue;

	void openSpeedTab(int type) {
		// Sets the active network before the activity is built, so the tab sees Wi-Fi or mobile
		// from the start.
		NetworkInfo mInfo = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(mInfo);
		mHome = Robolectric.buildActivity(HomeActivity.class).setup().get();
		mHome.findViewById(R.id.radio_tab_nst).performClick();
		mBtnStart = (Button) mHome.findViewById(R.id.btn_start_test);
		mTextValue = (TextView) mHome.findViewById(R.id.text_speed_value);
		// Checks that the click really switched to the speed tab.
		assertTrue(mBtnStart.isShown());
	}

	@Test
	@Config(shadows = ShadowRealSleep.class)
	public void measuresWhatTheNodeServes() throws Exception {
		openSpeedTab(ConnectivityManager.TYPE_WIFI);
		List<Long> mDial = new ArrayList<Long>();
		((DashBoardView) mHome.findViewById(R.id.dash_board_network_speed)).setOnValueChangeListener(v -> mDial.add(v));
		mBtnStart.performClick();
		assertEquals(string(R.string.testing), mBtnStart.getText().toString());
		// Waits until more than five dial values exist, so the test is well under way when the
		// controls are checked.
		waitFor("the first seconds", () -> mDial.size() > 5);
		assertFalse(mBtnStart.isEnabled());
		assertFalse(mHome.findViewById(R.id.radio_tab_bbus).isEnabled());
		assertFalse(mHome.findViewById(R.id.btn_about_speed_run).isEnabled());
		// The number under the dial follows the latest dial value while the test runs.
		assertEquals(String.valueOf(mDial.get(mDial.size() - 1)), mTextValue.getText().toString());
		// The end is marked by the result dialog showing and the start button enabled again.
		waitFor("the result", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing() && mBtnStart.isEnabled());

		Dialog mResult = ShadowDialog.getLatestDialog();
		String mShown = ((TextView) mResult.findViewById(R.id.text_broadband_speed_value)).getText().toString();
		String mTier = ((TextView) mResult.findViewById(R.id.text_broadband_range)).getText().toString();
		// Strips the unit and parses the rest, so the shown speed must be a whole number of KB/s.
		long mKB = Long.parseLong(mShown.replace(string(R.string.speed_unit), ""));
		// the dial: 0 at the start, one value each of the 15 seconds, then the result; the number too
		assertEquals(17, mDial.size());
		// Index 16 is the last of the 17 values, the final result.
		assertEquals(mKB, (long) mDial.get(16));
		assertEquals(String.valueOf(mKB), mTextValue.getText().toString());
		// seconds 6 to 15 are counted: what the node served between those ticks, per second
		List<Long> mTicks = null;
		for (List<Long> l : ShadowRealSleep.mServedAt.values()) {
			// Picks the thread that slept more than 15 times, the one that ticked through the
			// test.
			mTicks = l.size() > 15 ? l : mTicks;
		}
		// Entries 4 and 14 are the totals after the 5th and 15th wakes, so their difference is
		// what was sent in seconds 6 to 15. For example, five lines at 224 KB/s give 11,468,800
		// bytes, which divided by 10 and then by 1024 is 1120 KB/s.
		long mServedKB = (mTicks.get(14) - mTicks.get(4)) / 10 / 1024;
		// five connections at once, each a line of LINE_RATE
		assertTrue(mKB > 4 * BroadbandServer.LINE_RATE / 1024);
		// pieces in flight on the five connections at both ends of the counted seconds
		assertEquals(mServedKB, mKB, 2 * 5 * BroadbandServer.PIECE / 10 / 1024 + 1);
		boolean mInTier = false;
		for (String r : mHome.getResources().getStringArray(R.array.speed_range_arrays)) {
			String[] v = r.split(",");
			// Each row reads "name,low,high" and is a half-open range. Any matching row is enough
			// to pass.
			mInTier |= v[0].equals(mTier) && Long.parseLong(v[1]) <= mKB && mKB < Long.parseLong(v[2]);
		}
		assertTrue(mTier, mInTier);
		// five lines of 224KB/s: a normal 10M speed on the help page (1000-1280KB/s), in its own tier
		assertTrue(mKB >= 1000 && mKB <= 1280);
		assertEquals("10M宽带", mTier);
		assertEquals(string(R.string.begin_test), mBtnStart.getText().toString());
		assertTrue(mHome.findViewById(R.id.radio_tab_bbus).isEnabled());
	}

	@Test
	public void refusesOffWifiAndRestoresOnFailedNodeRequest() throws Exception {
		// Off Wi-Fi the click only shows a toast: the button stays enabled and its text never
		// changes.
		openSpeedTab(ConnectivityManager.TYPE_MOBILE);
		mBtnStart.performClick();
		waitForToast(string(R.string.pleass_use_wifi));
		assertTrue(mBtnStart.isEnabled());
		assertEquals(string(R.string.begin_test), mBtnStart.getText().toString());

		// Builds a fresh HomeActivity, this time on Wi-Fi.
		openSpeedTab(ConnectivityManager.TYPE_WIFI);
		// With the server down, the node-list request fails.
		BroadbandServer.stop();
		try {
			mBtnStart.performClick();
			// The button is disabled at once on click, before the request has failed.
			assertFalse(mBtnStart.isEnabled());
			waitForToast(string(R.string.request_error));
			assertTrue(mBtnStart.isEnabled());
			assertEquals(string(R.string.begin_test), mBtnStart.getText().toString());
			assertTrue(mHome.findViewById(R.id.radio_tab_bbus).isEnabled());
		} finally {
			// Restarts the servers even when an assertion fails, so later tests still find them.
			startStandIns();
		}
	}

	/** A node list whose later address is not HTTP fails, and the downloads already started stop. */
	@Test
	public void refusedNodeStopsTheStartedDownloads() throws Exception {
		// The absolute "/download" path replaces whatever path the configured speed-test URL has.
		String mNode = new URL(new URL(com.meltara.zhwj.core.config.Config.getValue("com.meltara.zhwj.url.speedTest")), "/download").toString();
		List<Throwable> mFailure = new ArrayList<Throwable>();
		new HttpHandler(new AbstractHandlerCallBack<HttpResult>() {
			@Override
			public void onFailure(Throwable t) {
				mFailure.add(t);
			}
		}, new HttpHandler.HttpConfig(mNode, Arrays.asList(mNode, mNode.replace("http:", "https:"))))
				.executeOnExecutor(AsyncTask.DUAL_THREAD_EXECUTOR);
		waitFor("the failure", () -> !mFailure.isEmpty());
		// The test expects the switch to https to fail with a ProtocolException.
		assertTrue(mFailure.get(0) instanceof ProtocolException);
		// the block in flight when it failed has long ended; no new request follows it
		Thread.sleep(1500);
		// A 256 KB block is 16 pieces about 71 ms apart, roughly 1.1 s, so the first wait outlasts
		// any block already in flight.
		long mServed = BroadbandServer.served();
		Thread.sleep(1500);
		// Nothing more is sent in the second window, so no new download began after the failure.
		assertEquals(mServed, BroadbandServer.served());
	}

	@Test
	public void aboutSpeedShowsBothLists() throws Exception {
		openSpeedTab(ConnectivityManager.TYPE_WIFI);
		mHome.findViewById(R.id.btn_about_speed_run).performClick();
		Activity mAbout = next(AboutSpeedRunActivity.class);
		ListView mNormal = (ListView) mAbout.findViewById(R.id.list_speed_normal);
		ListView mAbnormal = (ListView) mAbout.findViewById(R.id.list_speed_abnormal);
		assertTrue(mNormal.isShown());
		// The normal list is shown by default and the abnormal list stays hidden.
		assertFalse(mAbnormal.isShown());
		// Rows are separated by ';'. The first two fields are the brand and the range shown in the
		// first list row.
		String[] mRow = mHome.getResources().getStringArray(R.array.speed_normal_arrays)[0].split(";");
		assertEquals(mRow[0], ((TextView) mNormal.getChildAt(0).findViewById(R.id.text_speed_brand_value_list_item)).getText().toString());
		assertEquals(mRow[1], ((TextView) mNormal.getChildAt(0).findViewById(R.id.text_speed_range_value_list_item)).getText().toString());

		mAbout.findViewById(R.id.radio_speed_abnormal).performClick();
		// Idles the main looper so any work the click posted has run before visibility is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(mNormal.isShown());
		assertTrue(mAbnormal.isShown());
		// The abnormal list has one row per array entry, and each row is a plain TextView.
		assertEquals(mHome.getResources().getStringArray(R.array.speed_abnormal_arrays).length, mAbnormal.getCount());
		assertEquals(mHome.getResources().getStringArray(R.array.speed_abnormal_arrays)[0],
				((TextView) mAbnormal.getChildAt(0)).getText().toString());
	}
}
