/*
 * Drives the account screens the way a user does, starting from WelcomeActivity each time. Helpers
 * type into fields, click buttons and take each started screen in turn. Each test first gives
 * BroadbandServer the users and accounts it needs, then checks the server afterwards for what the
 * app changed. Saved state in UserInfo and in the shared preferences decides which path the
 * welcome screen takes. The flow tests are followed by tests of the input rules, where the first
 * broken rule shows as the latest toast, and by tests of the server's refusals.
 */
package com.meltara.zhwj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.method.HideReturnsTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.meltara.zhwj.AppTest;
import com.meltara.zhwj.R;
import com.meltara.zhwj.core.util.MobileUtil;
import com.meltara.zhwj.model.UserInfo;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.BroadbandServer;

/**
 * Account jobs (first and later starts, sign-in, register, password retrieval, binding) from the
 * app's start, then the rules and error paths they rest on.
 */
public class AccountTest extends AppTest {

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Moves the paused main-looper clock forward by this much, running any posted steps that fall
	 * due.
	 */
	static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static void type(Activity ac, int id, String text) {
		((EditText) ac.findViewById(id)).setText(text);
	}

	/** Clicks, the earlier toasts forgotten. */
	static void click(Activity ac, int id) {
		// Without the reset, a toast left over from an earlier step could match and let a check
		// pass.
		ShadowToast.reset();
		ac.findViewById(id).performClick();
	}

	static void waitForScreen() throws Exception {
		// Peeks rather than takes, so the following next call still finds the screen.
		waitFor("a new screen", () -> shadowOf(app()).peekNextStartedActivity() != null);
	}

	/** Waits while the clock runs on, for the app's delayed steps. */
	static void waitForToastLater(String text) throws Exception {
		// Plain waitFor only runs tasks that are already due. Advancing 100 ms each round lets
		// delayed posts fall due.
		waitFor("toast " + text, () -> { idleFor(100); return text.equals(toast()); });
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** First start: the intro pager, its last page's button, the sign-in screen. */
	static LoginActivity openLogin() {
		WelcomeActivity mWelcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		ViewPager mPager = mWelcome.findViewById(R.id.view_pager_welcome);
		assertTrue(mPager.isShown());
		// Page 2 is the last page of the intro. The pager also keeps neighbouring pages as
		// children, so the loop clicks only the go button that is visible; the intro test checks
		// there is exactly one.
		mPager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < mPager.getChildCount(); i++) {
			View mGo = mPager.getChildAt(i).findViewById(R.id.btn_go);
			if (mGo.getVisibility() == View.VISIBLE) {
				mGo.performClick();
			}
		}
		// Pressing go finishes the intro before the sign-in screen comes up.
		assertTrue(mWelcome.isFinishing());
		return next(LoginActivity.class);
	}

	static HomeActivity signIn(String name, String password) throws Exception {
		LoginActivity mLogin = openLogin();
		type(mLogin, R.id.edit_user_account, name);
		type(mLogin, R.id.edit_user_password, password);
		click(mLogin, R.id.btn_login);
		// The sign-in request answers on another thread, so Home starts only after its reply
		// arrives.
		waitForScreen();
		return next(HomeActivity.class);
	}

	static BindingAccountActivity register(String name, String password, String mobile) throws Exception {
		click(openLogin(), R.id.btn_register);
		RegisterActivity mRegister = next(RegisterActivity.class);
		type(mRegister, R.id.edit_user_account, name);
		type(mRegister, R.id.edit_user_password, password);
		type(mRegister, R.id.edit_user_phone_number, mobile);
		click(mRegister, R.id.btn_next_step);
		// Registration success is known from its toast, and the binding screen follows it.
		waitForToast(string(R.string.register_success));
		return next(BindingAccountActivity.class);
	}

	/** Signed in unbound: Home, the menu, the user centre showing "to be bound". */
	static UserCeneterActivity openUserCentre(String name) throws Exception {
		// The user gets no lanId here, so the centre shows the unbound text checked below.
		BroadbandServer.addUser(name, "pass1234", "13900000000");
		HomeActivity mHome = signIn(name, "pass1234");
		click(mHome, R.id.btn_sliding_menu);
		click(mHome, R.id.btn_sliding_menu_user_center);
		UserCeneterActivity mCentre = next(UserCeneterActivity.class);
		assertEquals(string(R.string.to_be_bind), text(mCentre, R.id.text_broadband_account));
		return mCentre;
	}

	static String text(Activity ac, int id) {
		return ((TextView) ac.findViewById(id)).getText().toString();
	}

	static void bind(BindingAccountActivity ac, String lanId, String password) {
		type(ac, R.id.edit_broadband_account, lanId);
		type(ac, R.id.edit_broadband_password, password);
		click(ac, R.id.btn_bind_complate);
	}

	/** A sign-in kept from an earlier start, the intro seen. */
	static void saveSignIn(String name, String password) {
		// Writes what an earlier sign-in would have saved, plus the welcome flag that marks the
		// intro as seen. This makes the next WelcomeActivity take the later-start path.
		UserInfo mUserInfo = new UserInfo();
		mUserInfo.name = name;
		mUserInfo.password = password;
		mUserInfo.save(app());
		Map<String, Object> mMap = new HashMap<String, Object>();
		mMap.put(WelcomeActivity.SP_PARAM_IS_ACTIVIE, true);
		MobileUtil.writeToSharedPreferences(app(), WelcomeActivity.SP_ACTIVIE, mMap);
	}

	@Test
	public void firstStartShowsIntroThenSignIn() throws Exception {
		openLogin();
		// Reads the flag by its raw preference name and key, which must match the WelcomeActivity
		// constants that saveSignIn uses.
		assertEquals(true, MobileUtil.getShareValue(app(), "spActivie", "isActivie", false));
		// the next start skips the intro
		WelcomeActivity mWelcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// On that path no pager view exists at all, so findViewById returns null.
		assertNull(mWelcome.findViewById(R.id.view_pager_welcome));
	}

	@Test
	public void introKeepsItsPagesWhenRecreated() {
		ActivityController<WelcomeActivity> mController = Robolectric.buildActivity(WelcomeActivity.class).setup();
		((ViewPager) mController.get().findViewById(R.id.view_pager_welcome)).setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		// turned while on the last page
		ViewPager mPager = mController.recreate().get().findViewById(R.id.view_pager_welcome);
		mPager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		// After recreation the pages are rebuilt. Counting visible go buttons across all kept
		// pages guards against a second one being visible.
		int mGo = 0;
		for (int i = 0; i < mPager.getChildCount(); i++) {
			mGo += mPager.getChildAt(i).findViewById(R.id.btn_go).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		assertEquals(1, mGo);
	}

	@Test
	public void laterStartSignsInAgain() throws Exception {
		BroadbandServer.addUser("wangwu01", "secret1", "13700000001").lanId = "ad1001";
		BroadbandServer.addAccount("ad1001", "lanpw1");
		saveSignIn("wangwu01", "secret1");
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		// realRate matching the server's value shows that the saved sign-in was sent again and its
		// reply stored. The fields checked below come from that reply.
		waitFor("refreshed sign-in", () -> UserInfo.getInstance(app()).realRate == BroadbandServer.REAL_RATE);
		UserInfo mUserInfo = UserInfo.getInstance(app());
		assertEquals("ad1001", mUserInfo.lanId);
		assertEquals(1, mUserInfo.bindStatus);
		assertEquals(BroadbandServer.SPEED_RATE, mUserInfo.tisuRateDesc);
		// Home opens only after a further second of clock time.
		idleFor(1000);
		next(HomeActivity.class);
	}

	@Test
	public void refusedOrNoSignInStillOpensHome() throws Exception {
		BroadbandServer.addUser("wangwu02", "secret2", "13700000002");
		// A saved password that the server refuses produces the refusal toast, and Home opens
		// anyway.
		saveSignIn("wangwu02", "wrong22");
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		waitForToast("账号或密码错误");
		next(HomeActivity.class);

		UserInfo mUserInfo = UserInfo.getInstance(app());
		mUserInfo.clear(app());
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		// With no saved sign-in, Home opens three seconds after the welcome screen: at 2900 ms
		// nothing has started, and at 3000 ms Home has.
		idleFor(2900);
		assertNull(shadowOf(app()).peekNextStartedActivity());
		idleFor(100);
		next(HomeActivity.class);
	}

	@Test
	public void signInBoundUser() throws Exception {
		BroadbandServer.addUser("zhaoliu1", "abc12345", "13600000001").lanId = "ad2001";
		BroadbandServer.addAccount("ad2001", "lanpw2");
		LoginActivity mLogin = openLogin();
		// The toggle shows the password (HideReturnsTransformationMethod leaves the text plain),
		// and its label switches to the hide text.
		click(mLogin, R.id.chk_toggle_password);
		assertTrue(((EditText) mLogin.findViewById(R.id.edit_user_password)).getTransformationMethod() instanceof HideReturnsTransformationMethod);
		assertEquals(string(R.string.hidden_password), text(mLogin, R.id.chk_toggle_password));
		type(mLogin, R.id.edit_user_account, "zhaoliu1");
		type(mLogin, R.id.edit_user_password, "abc12345");
		click(mLogin, R.id.btn_login);
		waitForScreen();
		next(HomeActivity.class);
		UserInfo mUserInfo = UserInfo.getInstance(app());
		// UserInfo keeps the password that was typed along with the lanId and rate from the
		// server's reply.
		assertEquals("abc12345", mUserInfo.password);
		assertEquals("ad2001", mUserInfo.lanId);
		assertEquals(BroadbandServer.REAL_RATE, mUserInfo.realRate);
	}

	@Test
	public void registerThenSkipBinding() throws Exception {
		BindingAccountActivity mBind = register("sunqi001", "qwe12345", "13500000001");
		assertEquals("13500000001", BroadbandServer.user("sunqi001").mobile);
		// On the binding screen reached by registering, the action bar action reads skip. Skipping
		// goes to Home and leaves bindStatus at 0.
		TextView mSkip = mBind.findViewById(R.id.action_bar_action);
		assertEquals(string(R.string.skip), mSkip.getText().toString());
		mSkip.performClick();
		waitForScreen();
		next(HomeActivity.class);
		UserInfo mUserInfo = UserInfo.getInstance(app());
		assertEquals("sunqi001", mUserInfo.name);
		assertEquals(0, mUserInfo.bindStatus);
	}

	@Test
	public void forgottenPassword() throws Exception {
		BroadbandServer.addUser("zhouba01", "oldpass1", "13400000001");
		LoginActivity mLogin = openLogin();
		click(mLogin, R.id.text_forgot_password);
		PasswordRetrievalActivity mRetrieval = next(PasswordRetrievalActivity.class);
		type(mRetrieval, R.id.edit_user_account, "zhouba01");
		type(mRetrieval, R.id.edit_user_phone_number, "13400000001");
		click(mRetrieval, R.id.btn_complate);
		waitForToast(string(R.string.reset_password_success));
		assertTrue(mRetrieval.isFinishing());
		// The server now holds the reset password, and the retrieval screen has finished.
		assertEquals("000001", BroadbandServer.user("zhouba01").password);
	}

	@Test
	public void bindInRegisterFlow() throws Exception {
		BindingAccountActivity mBind = register("wujiu001", "zxc12345", "13300000001");
		bind(mBind, "ad3001", "lanpw3");
		// The bind success toast arrives after a delayed step, so the clock must keep moving while
		// the test waits.
		waitForToastLater(string(R.string.bind_success));
		assertEquals("ad3001", BroadbandServer.user("wujiu001").lanId);
		// Here Home follows the binding screen. UserInfo gets the bound lanId and bindStatus 1,
		// and keeps the password used at registration.
		next(HomeActivity.class);
		UserInfo mUserInfo = UserInfo.getInstance(app());
		assertEquals("ad3001", mUserInfo.lanId);
		assertEquals(1, mUserInfo.bindStatus);
		assertEquals("zxc12345", mUserInfo.password);
	}

	@Test
	public void bindFromUserCentre() throws Exception {
		UserCeneterActivity mCentre = openUserCentre("zhengs01");
		// From the centre, the bind row opens the binding screen, which finishes after success and
		// returns to the centre.
		click(mCentre, R.id.llayout_bind_group);
		BindingAccountActivity mBind = next(BindingAccountActivity.class);
		// an '&' in the account stays inside its value
		bind(mBind, "gz&4001", "lanpw4");
		waitForToastLater(string(R.string.bind_success));
		assertEquals("gz&4001", BroadbandServer.user("zhengs01").lanId);
		assertTrue(mBind.isFinishing());
		assertEquals(1, UserInfo.getInstance(app()).bindStatus);
		// the user centre got the refresh broadcast
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("gz&4001", text(mCentre, R.id.text_broadband_account));
	}

	@Test
	public void bindFromSpeedUpPrompt() throws Exception {
		BroadbandServer.addUser("fengs001", "pass1234", "13200000001");
		HomeActivity mHome = signIn("fengs001", "pass1234");
		// For an unbound user, the buy button brings up a dialog whose bind button opens the
		// binding screen.
		click(mHome, R.id.btn_buy_time);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_do_bind).performClick();
		BindingAccountActivity mBind = next(BindingAccountActivity.class);
		bind(mBind, "ad5001", "lanpw5");
		waitForToastLater(string(R.string.bind_success));
		assertEquals("ad5001", BroadbandServer.user("fengs001").lanId);
		assertTrue(mBind.isFinishing());
		// the speed-up page got the refresh broadcast and shows the current rate
		TextView mRate = mHome.findViewById(R.id.text_current_broadband);
		// The rate text is shown only after the page has refreshed, and it must end with 20M.
		waitFor("rate", () -> mRate.getVisibility() == View.VISIBLE);
		assertTrue(mRate.getText().toString().endsWith("20M"));
	}

	/** Each account and password rule of a sign-in or register screen, in the screen's order. */
	static void checkAccountRules(Activity ac, int button) {
		// Each row holds an account, a password and the expected toast. Order matters: each row
		// passes every earlier rule and breaks exactly the one named, so the latest toast is that
		// rule's message. The account cases are empty, five characters, and a disallowed
		// character. The password cases are Chinese characters, empty, five characters and
		// seventeen characters.
		String[][] mCases = {
				{ "", "abc12345", string(R.string.validation_account_not_empty) },
				{ "abc12", "abc12345", string(R.string.validation_account_length_in) },
				{ "abc-123", "abc12345", string(R.string.validation_account_length) },
				{ "abc123", "密码abc123", string(R.string.validation_password_not_chinese) },
				{ "abc123", "", string(R.string.validation_password_not_empty) },
				{ "abc123", "12345", string(R.string.validation_password_length) },
				{ "abc123", "12345678901234567", string(R.string.validation_password_length) } };
		for (String[] mCase : mCases) {
			type(ac, R.id.edit_user_account, mCase[0]);
			type(ac, R.id.edit_user_password, mCase[1]);
			click(ac, button);
			// The message names the failing row as account/password.
			assertEquals(mCase[0] + "/" + mCase[1], mCase[2], toast());
		}
	}

	@Test
	public void signInRulesAndWrongPassword() throws Exception {
		BroadbandServer.addUser("rules001", "right123", "13100000001");
		LoginActivity mLogin = openLogin();
		checkAccountRules(mLogin, R.id.btn_login);
		type(mLogin, R.id.edit_user_account, "rules001");
		type(mLogin, R.id.edit_user_password, "wrong123");
		click(mLogin, R.id.btn_login);
		// Once all the rules pass, the server's refusal shows as its text, no screen starts, and
		// UserInfo keeps no id.
		waitForToast("账号或密码错误");
		assertNull(shadowOf(app()).peekNextStartedActivity());
		assertNull(UserInfo.getInstance(app()).id);
	}

	@Test
	public void registerRulesAndTakenAccount() throws Exception {
		BroadbandServer.addUser("taken001", "taken123", "13100000002");
		click(openLogin(), R.id.btn_register);
		RegisterActivity mRegister = next(RegisterActivity.class);
		checkAccountRules(mRegister, R.id.btn_next_step);
		type(mRegister, R.id.edit_user_account, "taken001");
		type(mRegister, R.id.edit_user_password, "other123");
		click(mRegister, R.id.btn_next_step);
		// A valid account and password move the checks on to the phone number: first empty, then
		// ten digits.
		assertEquals(string(R.string.validation_phone_number_not_empty), toast());
		type(mRegister, R.id.edit_user_phone_number, "1310000000");
		click(mRegister, R.id.btn_next_step);
		assertEquals(string(R.string.validation_phone_number_length), toast());
		type(mRegister, R.id.edit_user_phone_number, "13100000003");
		click(mRegister, R.id.btn_next_step);
		// The request goes out only when every field is valid. The server refuses the taken name
		// and keeps that user's old password.
		waitForToast("该账号已被注册");
		assertNull(shadowOf(app()).peekNextStartedActivity());
		assertEquals("taken123", BroadbandServer.user("taken001").password);
	}

	@Test
	public void retrievalRulesAndWrongPhone() throws Exception {
		BroadbandServer.addUser("forgot01", "forgot12", "13100000004");
		click(openLogin(), R.id.text_forgot_password);
		PasswordRetrievalActivity mRetrieval = next(PasswordRetrievalActivity.class);
		// Retrieval checks the account first, then the phone number: empty, then twelve digits.
		click(mRetrieval, R.id.btn_complate);
		assertEquals(string(R.string.validation_account_not_empty), toast());
		type(mRetrieval, R.id.edit_user_account, "forgot01");
		click(mRetrieval, R.id.btn_complate);
		assertEquals(string(R.string.validation_phone_number_not_empty), toast());
		type(mRetrieval, R.id.edit_user_phone_number, "131000000045");
		click(mRetrieval, R.id.btn_complate);
		assertEquals(string(R.string.validation_phone_number_length), toast());
		type(mRetrieval, R.id.edit_user_phone_number, "13100000005");
		click(mRetrieval, R.id.btn_complate);
		// The server refuses a phone number that does not match the account. The screen stays open
		// and the password is unchanged.
		waitForToast("账号与手机号不匹配");
		assertFalse(mRetrieval.isFinishing());
		assertEquals("forgot12", BroadbandServer.user("forgot01").password);
	}

	@Test
	public void refusedBind() throws Exception {
		BroadbandServer.addAccount("ad6001", "lanpw6");
		click(openUserCentre("refuse01"), R.id.llayout_bind_group);
		BindingAccountActivity mBind = next(BindingAccountActivity.class);
		// Binding checks the broadband account, then its password, before sending any request. A
		// wrong password then makes binding fail, leaving the server's lanId empty and bindStatus
		// at 0.
		click(mBind, R.id.btn_bind_complate);
		assertEquals(string(R.string.validation_broadband_account_not_empty), toast());
		type(mBind, R.id.edit_broadband_account, "ad6001");
		click(mBind, R.id.btn_bind_complate);
		assertEquals(string(R.string.validation_broadband_password_not_empty), toast());
		type(mBind, R.id.edit_broadband_password, "wrongpw");
		click(mBind, R.id.btn_bind_complate);
		waitForToastLater(string(R.string.bind_faile));
		assertFalse(mBind.isFinishing());
		assertEquals("", BroadbandServer.user("refuse01").lanId);
		assertEquals(0, UserInfo.getInstance(app()).bindStatus);
	}
}
