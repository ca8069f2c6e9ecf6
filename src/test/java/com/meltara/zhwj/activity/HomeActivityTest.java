/*
 * Tests Home and the pages its sliding menu opens, without going through the sign-in screen.
 * signIn writes UserInfo and the server's user directly. home builds HomeActivity on that state
 * and, for a bound user, waits for the speed-up page's heartBeat rate. The tests then click tabs,
 * open and close the menu, press back twice, and follow the menu's screens, taking each started
 * screen with next.
 */
package com.meltara.zhwj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.RadioButton;
import android.widget.TextView;

import com.meltara.zhwj.AppTest;
import com.meltara.zhwj.R;
import com.meltara.zhwj.model.UserInfo;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.BroadbandServer;

/**
 * Home (tabs, sliding menu, back twice), the user centre and top-up, opened as the app opens
 * them: Home for a signed-in user, the menu pages from its sliding menu.
 */
public class HomeActivityTest extends AppTest {

	/** Signs in as sign-in does: the stand-in knows the user (and its account), UserInfo is saved. */
	static void signIn(String name, String lanId) {
		BroadbandServer.User mUser = BroadbandServer.addUser(name, "abc123", "13800000000");
		UserInfo mUserInfo = new UserInfo();
		mUserInfo.id = mUser.id;
		mUserInfo.name = name;
		mUserInfo.password = "abc123";
		// An empty lanId with the default bindStatus is the unbound state. A given lanId creates
		// the account, links it on both the server and UserInfo, and sets bindStatus to 1 along
		// with the server's rates.
		mUserInfo.lanId = "";
		if (lanId != null) {
			BroadbandServer.addAccount(lanId, "lan123");
			mUserInfo.lanId = mUser.lanId = lanId;
			mUserInfo.bindStatus = 1;
			mUserInfo.tisuRateDesc = BroadbandServer.SPEED_RATE;
			mUserInfo.realRate = BroadbandServer.REAL_RATE;
		}
		// This must be saved before HomeActivity is built, which is why home calls signIn first.
		mUserInfo.save(RuntimeEnvironment.getApplication());
	}

	/** Home for a signed-in user; a bound user's speed-up page has shown its heartBeat rate. */
	static HomeActivity home(String name, String lanId) throws Exception {
		signIn(name, lanId);
		HomeActivity mHome = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// An unbound user gets no rate, so the wait applies only to bound users.
		if (lanId != null) {
			TextView mRate = (TextView) mHome.findViewById(R.id.text_current_broadband);
			waitFor("heartBeat", () -> mRate.getText().toString().endsWith("20M"));
		}
		return mHome;
	}

	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Only the page of this tab shows. */
	static void tap(HomeActivity home, int tab, int page) {
		home.findViewById(tab).performClick();
		assertTrue(((RadioButton) home.findViewById(tab)).isChecked());
		// isShown is true only when the page and all its parents are visible. RealShadows keeps
		// the real TabHost, so switching tabs really hides the other pages.
		for (int p : new int[] { R.id.fragment_broadband_speed, R.id.fragment_network_speed, R.id.fragment_router_managerment }) {
			assertEquals(p == page, home.findViewById(p).isShown());
		}
	}

	@Test
	public void tabsSwitchPagesAndSlidingMenuOpens() throws Exception {
		HomeActivity mHome = home("home01", "lan0001");
		assertTrue(mHome.findViewById(R.id.controlspeed_broadband).isShown());
		// The network-speed page's start button stays hidden while the first tab is selected.
		assertFalse(mHome.findViewById(R.id.btn_start_test).isShown());

		tap(mHome, R.id.radio_tab_nst, R.id.fragment_network_speed);
		assertTrue(mHome.findViewById(R.id.btn_start_test).isShown());
		assertFalse(((RadioButton) mHome.findViewById(R.id.radio_tab_bbus)).isChecked());
		tap(mHome, R.id.radio_tab_rm, R.id.fragment_router_managerment);
		tap(mHome, R.id.radio_tab_bbus, R.id.fragment_broadband_speed);

		TextView mName = (TextView) mHome.findViewById(R.id.text_user_name);
		// The menu's name view is not shown until the menu opens.
		assertFalse(mName.isShown());
		mHome.findViewById(R.id.btn_sliding_menu).performClick();
		// 300 ms of clock time lets the menu finish opening before it is checked.
		idle(300);
		assertTrue(mHome.getSlidingMenu().isMenuShowing());
		assertTrue(mName.isShown());
		assertEquals("home01", mName.getText().toString());

		mHome.findViewById(R.id.btn_sliding_menu_about).performClick();
		// About shows a toast made of the app name, a space, the version text and 1.0.
		assertEquals(string(R.string.app_name) + " " + string(R.string.version) + "1.0", ShadowToast.getTextOfLatestToast());

		mHome.findViewById(R.id.btn_sliding_menu_close).performClick();
		idle(300);
		assertFalse(mHome.getSlidingMenu().isMenuShowing());
		assertFalse(mName.isShown());
	}

	@Test
	public void backTwiceExits() throws Exception {
		HomeActivity mHome = home("home02", null);
		// The first press only shows the exit prompt. The second press, with no clock time in
		// between, finishes Home.
		mHome.onBackPressed();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(mHome.isFinishing());
		mHome.onBackPressed();
		assertTrue(mHome.isFinishing());
	}

	@Test
	public void userCentreShowsBoundAccountAndLogsOut() throws Exception {
		HomeActivity mHome = home("home03", "lan0003");
		mHome.findViewById(R.id.btn_sliding_menu).performClick();
		mHome.findViewById(R.id.btn_sliding_menu_user_center).performClick();
		UserCeneterActivity mCentre = next(UserCeneterActivity.class);
		assertEquals("home03", mCentre.mTextUserName.getText().toString());
		assertEquals("lan0003", mCentre.mTextAccount.getText().toString());
		// The centre shows the name, the bound lanId and a point count of 300.
		assertEquals("300", mCentre.mTextUserPoint.getText().toString());

		mCentre.mLlayoutBind.performClick();
		// For a bound user, the bind row starts no screen.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		mCentre.mBtnLogout.performClick();
		// Logging out finishes the centre and opens the sign-in screen.
		assertTrue(mCentre.isFinishing());
		next(LoginActivity.class);
	}

	@Test
	public void topUpOpensPhoneTopUpAndNewBroadband() throws Exception {
		HomeActivity mHome = home("home05", null);
		mHome.findViewById(R.id.btn_sliding_menu).performClick();
		mHome.findViewById(R.id.btn_sliding_menu_top_up).performClick();
		TopUpRenewalActivity mTopUp = next(TopUpRenewalActivity.class);
		// next takes the started screens in order, so each click is checked before the next one.
		mTopUp.mLayoutPhoneTopUp.performClick();
		next(PhoneTopUpActivity.class);
		mTopUp.mLayoutNewBroadband.performClick();
		next(NewBroadbandActivity.class);
	}
}
