/*
 * Exercises BroadbandSpeedFragment inside HomeActivity against BroadbandServer. home seeds a user
 * and, when bound, a broadband account with the given minutes left, saves the sign-in and opens
 * Home; shown then waits until heartBeat has filled mSpeedInfo and the loading dialog is closed.
 * The tests press the speed switch, pick hours in the choose-time dialog, and assert both the
 * fragment's views and the account fields BroadbandServer keeps, such as status and resetTime.
 * Expected stop times are worked out from mSpeedInfo.serverTime and not from the device clock, so
 * they match the text the fragment formats.
 */
package com.meltara.zhwj.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltara.zhwj.AppTest;
import com.meltara.zhwj.R;
import com.meltara.zhwj.activity.BindingAccountActivity;
import com.meltara.zhwj.activity.HomeActivity;
import com.meltara.zhwj.model.UserInfo;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.BroadbandServer;

/**
 * The speed-up page against the broadband stand-in: rate and hours from heartBeat, start, change
 * the end time, stop; too little time left, a refused start, the bind prompt of an unbound user.
 */
public class BroadbandSpeedFragmentTest extends AppTest {

	/**
	 * One hour in milliseconds, the unit of serverTime and resetTime.
	 */
	static final long HOUR = 3600 * 1000;

	/** Saves the sign-in of a user (bound: broadband account "lan" + name with these minutes) and opens Home. */
	public static HomeActivity home(String name, long minutes, int bindStatus) {
		// Every user gets the same password and phone number; the id comes from BroadbandServer
		// and is copied into the saved sign-in.
		BroadbandServer.User mUser = BroadbandServer.addUser(name, "abc123", "13800000000");
		UserInfo mInfo = new UserInfo();
		mInfo.id = mUser.id;
		mInfo.name = name;
		mInfo.password = "abc123";
		mInfo.bindStatus = bindStatus;
		if (bindStatus == 1) {
			// Only bound users get an account, keyed "lan" plus the name, so account("lanspeedA")
			// finds the account of user speedA.
			mUser.lanId = mInfo.lanId = "lan" + name;
			BroadbandServer.addAccount(mUser.lanId, "pw").minutesLeft = minutes;
			// The rate labels are copied from BroadbandServer so that the fragment shows the same
			// values the server's answers use.
			mInfo.tisuRateDesc = BroadbandServer.SPEED_RATE;
			mInfo.realRate = BroadbandServer.REAL_RATE;
		}
		// The sign-in is saved before Home is built, since Home is created right after.
		mInfo.save(RuntimeEnvironment.getApplication());
		return Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	static BroadbandSpeedFragment shown(HomeActivity home) throws Exception {
		final BroadbandSpeedFragment mFragment = (BroadbandSpeedFragment) home.getSupportFragmentManager()
				.findFragmentById(R.id.fragment_broadband_speed);
		// A nonzero serverTime marks that heartBeat has answered; the closed loading dialog marks
		// that the fragment has finished handling it.
		waitFor("heartBeat", () -> mFragment.mSpeedInfo.serverTime != 0 && !mFragment.mLoadingDialog.isShowing());
		return mFragment;
	}

	static String stopText(long time) {
		// The single argument is reused through %1$, giving a zero-padded year, month, day, hour
		// and minute in the fragment's stop-text layout.
		return String.format("%1$tY年%1$tm月%1$td日 %1$tH:%1$tM停止提速", time);
	}

	static String switchText(BroadbandSpeedFragment fragment) {
		return ((TextView) fragment.mControlSpeed.findViewById(R.id.control_speed_text)).getText().toString();
	}

	static void clickSwitch(BroadbandSpeedFragment fragment) {
		fragment.mControlSpeed.findViewById(R.id.control_speed_btn).performClick();
	}

	static boolean shows(View v, String text) {
		if (v instanceof TextView) {
			return text.equals(((TextView) v).getText().toString());
		}
		// Searches depth first; a TextView is compared and not searched further, and a leaf that
		// is neither kind yields false.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (shows(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	static void assertDigits(BroadbandSpeedFragment fragment, int... drawables) {
		// One ImageView per digit, each checked by the drawable resource it was created from.
		assertEquals(drawables.length, fragment.mTimeCounter.getChildCount());
		for (int i = 0; i < drawables.length; i++) {
			assertEquals(drawables[i], shadowOf(((ImageView) fragment.mTimeCounter.getChildAt(i)).getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void startChangeEndTimeAndStop() throws Exception {
		final BroadbandSpeedFragment mFragment = shown(home("speedA", 750, 1));
		final BroadbandServer.Account mAccount = BroadbandServer.account("lanspeedA");
		assertEquals("当前带宽：20M", mFragment.mTextCurrentBroadband.getText().toString());
		// 750 minutes: 12 hours, both digits shown
		assertDigits(mFragment, R.drawable.time_1, R.drawable.time_2);

		// start: two hours in the hours dialog
		clickSwitch(mFragment);
		waitFor("hours dialog", () -> mFragment.mDialogChooseTime != null && mFragment.mDialogChooseTime.isShowing());
		// Progress 0 on the bar means one hour, so a single press of add makes two hours, which
		// the tip shows as serverTime plus 2 HOUR.
		mFragment.mBtnAdd.performClick();
		assertEquals("预计于" + stopText(mFragment.mSpeedInfo.serverTime + 2 * HOUR), mFragment.mTextTip.getText().toString());
		mFragment.mBtnComplate.performClick();
		// Success is awaited on the account's status and not on the views, which update later.
		waitFor("start", () -> mAccount.status.equals("APPLY_OK"));
		assertEquals(mFragment.mSpeedInfo.serverTime + 2 * HOUR, mAccount.resetTime);
		// Advancing the main looper 5 s lets the fragment's delayed steps after the start run
		// before the success dialog is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		Dialog mSuccess = ShadowDialog.getLatestDialog();
		assertEquals(string(R.string.speed_up_success_tip, "50M"),
				((TextView) mSuccess.findViewById(R.id.text_speed_up_value)).getText().toString());
		mSuccess.dismiss();
		// Running the looper after the dismiss lets the fragment refresh its bandwidth and switch
		// text.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("当前带宽：50M", mFragment.mTextCurrentBroadband.getText().toString());
		assertEquals(string(R.string.end_broadband_speed), switchText(mFragment));
		assertEquals("将于" + stopText(mAccount.resetTime), mFragment.mBtnEditBroadBand.getText().toString());

		// change the end time: two more hours
		long mOldStop = mAccount.resetTime;
		mFragment.mBtnEditBroadBand.performClick();
		waitFor("edit dialog", () -> mFragment.mDialogChooseTime.isShowing());
		mFragment.mBtnAdd.performClick();
		mFragment.mBtnAdd.performClick();
		mFragment.mBtnComplate.performClick();
		waitForToast(string(R.string.update_speed_up_success));
		// The new stop is serverTime plus progress + 1 hours; the progress is read back because
		// after two presses it depends on where the edit dialog starts.
		assertEquals(mFragment.mSpeedInfo.serverTime + (mFragment.mSeekBarPop.getProgress() + 1) * HOUR, mAccount.resetTime);
		assertTrue(mAccount.resetTime >= mOldStop + HOUR);
		assertEquals("将于" + stopText(mAccount.resetTime), mFragment.mBtnEditBroadBand.getText().toString());

		// stop, after the confirmation
		clickSwitch(mFragment);
		Dialog mConfirm = ShadowDialog.getLatestDialog();
		assertTrue(shows(mConfirm.getWindow().getDecorView(), "是否立即停止宽带提速?"));
		// The confirmation dialog uses the id btn_do_bind for its confirm button.
		mConfirm.findViewById(R.id.btn_do_bind).performClick();
		waitFor("stop", () -> mAccount.status.equals("RESET_OK"));
		// The stop is confirmed later, so the looper is advanced before the toast and the views
		// are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(string(R.string.stop_speed_up_success), ShadowToast.getTextOfLatestToast());
		assertEquals("当前带宽：20M", mFragment.mTextCurrentBroadband.getText().toString());
		assertEquals(string(R.string.start_broadband_speed), switchText(mFragment));
		assertEquals(View.GONE, mFragment.mBtnEditBroadBand.getVisibility());
	}

	@Test
	public void tooLittleTimeLeft() throws Exception {
		// 50 minutes: 0 hours, the switch does not start
		BroadbandSpeedFragment mShort = shown(home("shortA", 50, 1));
		assertDigits(mShort, R.drawable.time_0);
		clickSwitch(mShort);
		// The toast is read with no wait and mDialogChooseTime is still null, so the switch
		// refused locally and built no dialog.
		assertEquals(string(R.string.not_speed_up), ShadowToast.getTextOfLatestToast());
		assertNull(mShort.mDialogChooseTime);

		// 100 minutes: the bar holds one hour; then under an hour to the stop and under two left: no change
		final BroadbandSpeedFragment mOne = shown(home("shortB", 100, 1));
		clickSwitch(mOne);
		waitFor("hours dialog", () -> mOne.mDialogChooseTime != null && mOne.mDialogChooseTime.isShowing());
		// 100 minutes give one whole hour, so the bar has nothing to choose and is disabled.
		assertFalse(mOne.mSeekBarPop.isEnabled());
		mOne.mBtnAdd.performClick();
		mOne.mBtnComplate.performClick();
		waitFor("start", () -> BroadbandServer.account("lanshortB").status.equals("APPLY_OK"));
		// Add was pressed but the start still asked for only one hour, as one hour was all there
		// was.
		assertEquals(mOne.mSpeedInfo.serverTime + HOUR, BroadbandServer.account("lanshortB").resetTime);
		// a minute later the stop is under an hour away
		BroadbandServer.account("lanshortB").resetTime -= 60 * 1000;
		// The looper is advanced so pending work from the start has run before the edit is tried.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		ShadowToast.reset();
		mOne.mBtnEditBroadBand.performClick();
		waitForToast(string(R.string.not_speed_up));
		assertFalse(mOne.mDialogChooseTime.isShowing());
	}

	@Test
	public void refusedStartSetsSwitchBack() throws Exception {
		final BroadbandSpeedFragment mFragment = shown(home("refuseA", 300, 1));
		clickSwitch(mFragment);
		waitFor("hours dialog", () -> mFragment.mDialogChooseTime != null && mFragment.mDialogChooseTime.isShowing());
		// the time was used up elsewhere meanwhile: the service refuses the start
		BroadbandServer.account("lanrefuseA").minutesLeft = 30;
		mFragment.mBtnComplate.performClick();
		// Right after the click the switch shows the in-progress text, before the answer arrives.
		assertEquals(string(R.string.speed_up), switchText(mFragment));
		final View mButton = mFragment.mControlSpeed.findViewById(R.id.control_speed_btn);
		// The button is enabled again once the refusal has come back.
		waitFor("refusal", () -> mButton.isEnabled());
		assertEquals(string(R.string.start_broadband_speed), switchText(mFragment));
		assertFalse(mButton.isSelected());
		assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), string(R.string.speed_faile)));
		// The refused start left the account in its reset state.
		assertEquals("RESET_OK", BroadbandServer.account("lanrefuseA").status);
	}

	@Test
	public void refusedStopShowsTheServersMessageAndState() throws Exception {
		final BroadbandSpeedFragment mFragment = shown(home("refuseB", 300, 1));
		clickSwitch(mFragment);
		waitFor("hours dialog", () -> mFragment.mDialogChooseTime != null && mFragment.mDialogChooseTime.isShowing());
		mFragment.mBtnComplate.performClick();
		waitFor("start", () -> BroadbandServer.account("lanrefuseB").status.equals("APPLY_OK"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		ShadowDialog.getLatestDialog().dismiss();
		// the service ended the speed-up meanwhile: it refuses the stop
		BroadbandServer.account("lanrefuseB").status = "RESET_OK";
		clickSwitch(mFragment);
		// Confirming sends a stop that the service refuses.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_do_bind).performClick();
		// The toast shows the text from the service's refusal.
		waitForToast("宽带未在提速");
		waitFor("the server's state", () -> !mFragment.mLoadingDialog.isShowing());
		// After the refusal the fragment shows the state the service reports: not speeding up,
		// with no edit button.
		assertEquals(string(R.string.start_broadband_speed), switchText(mFragment));
		assertEquals(View.GONE, mFragment.mBtnEditBroadBand.getVisibility());
	}

	@Test
	public void unboundUserGetsBindPrompt() throws Exception {
		// bindStatus 0 creates no account, so the minutes are ignored.
		HomeActivity mHome = home("bindA", 0, 0);
		BroadbandSpeedFragment mFragment = (BroadbandSpeedFragment) mHome.getSupportFragmentManager()
				.findFragmentById(R.id.fragment_broadband_speed);
		// An unbound user has no bandwidth to show, so the label is hidden but keeps its space.
		assertEquals(View.INVISIBLE, mFragment.mTextCurrentBroadband.getVisibility());
		clickSwitch(mFragment);
		assertTrue(mFragment.mBindAccountDialog.isShowing());
		assertTrue(shows(mFragment.mBindAccountDialog.getWindow().getDecorView(), string(R.string.pleass_bind_account)));
		// Cancel closes the prompt and opens nothing.
		mFragment.mBtnBindCancel.performClick();
		assertFalse(mFragment.mBindAccountDialog.isShowing());
		// buying needs a bound account too
		mFragment.mBtnBuyTime.performClick();
		assertTrue(mFragment.mBindAccountDialog.isShowing());
		mFragment.mBtnBindGo.performClick();
		BindingAccountActivity mBind = next(BindingAccountActivity.class);
		// The default passed is true, so the assert only passes if the prompt put false in the
		// intent.
		assertFalse(mBind.getIntent().getBooleanExtra("isRegister", true));
		// The user's server id goes to the bind screen, so it can bind the account to this user.
		assertEquals(BroadbandServer.user("bindA").id, mBind.getIntent().getStringExtra("userId"));
	}
}
