/*
 * Follows a speed-up purchase from Home. The buy button opens the package list, a package opens
 * the pay-way list, and SMS pay opens the pay form. The form's buy button asks the mall, whose
 * answer depends on whether BroadbandServer has marked the account as paid. The helper reaches the
 * pay form once; the tests then check the refusal, the paid path back to Home, and the form's own
 * rules and code countdown.
 */
package com.meltara.zhwj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meltara.zhwj.AppTest;
import com.meltara.zhwj.R;
import com.meltara.zhwj.fragment.BroadbandSpeedFragmentTest;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.BroadbandServer;

/**
 * Buying speed-up time from the speed-up page: the packages, the pay way, the pay form and the
 * mall stand-in (unpaid, then paid by the test's own call), back to Home.
 */
public class BuyTimeTest extends AppTest {

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** From Home's buy button through the second package and the pay way to the pay form. */
	static PayActivity openPay(String name, long minutes) throws Exception {
		// The account this sets up is looked up later as lan plus the name, holding the given
		// number of minutes.
		HomeActivity mHome = BroadbandSpeedFragmentTest.home(name, minutes, 1);
		final TextView mRate = (TextView) mHome.findViewById(R.id.text_current_broadband);
		// Waits for the heartBeat reply to fill in the rate before pressing buy.
		waitFor("heartBeat", () -> mRate.getText().toString().equals("当前带宽：20M"));
		mHome.findViewById(R.id.btn_buy_time).performClick();
		TimeListActivity mList = next(TimeListActivity.class);
		// Runs the posted list load so the rows exist before they are counted.
		shadowOf(Looper.getMainLooper()).idle();
		// the pull header, then the two packages
		assertEquals(3, mList.mListView.getCount());
		assertEquals("5小时宽带提速时间", text(mList.mListView.getChildAt(1), R.id.text_package_name));
		View mRow = mList.mListView.getChildAt(2);
		assertEquals("10小时宽带提速时间", text(mRow, R.id.text_package_name));
		assertEquals("价格:￥5.00", text(mRow, R.id.text_package_price));
		mRow.findViewById(R.id.btn_buy_time_package).performClick();
		ChoosePayWayActivity mWay = next(ChoosePayWayActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		View mSms = mWay.mListPayWay.getChildAt(0);
		assertEquals(string(R.string.sms_pay), text(mSms, R.id.text_list_item_pay_way));
		// Row 0 of the pay ways is SMS pay. Clicking it as an item opens the pay form for the
		// chosen package.
		mWay.mListPayWay.performItemClick(mSms, 0, 0);
		PayActivity mPay = next(PayActivity.class);
		assertEquals("10小时宽带提速时间", mPay.mTextPackageName.getText().toString());
		return mPay;
	}

	@Test
	public void buyTimePackage() throws Exception {
		PayActivity mPay = openPay("buyA", 120);
		BroadbandServer.Account mAccount = BroadbandServer.account("lanbuyA");
		mPay.mEditPhoneNumber.setText("13800000000");
		mPay.mBtnGetVCode.performClick();
		// Lets the code request's posted steps run before the code is typed.
		shadowOf(Looper.getMainLooper()).idle();
		mPay.mEditVCode.setText("1234");
		// not paid: the mall refuses
		mPay.mBtnBuy.performClick();
		waitForToast(string(R.string.pay_faile));
		assertEquals(120, mAccount.minutesLeft);

		BroadbandServer.markPaid("lanbuyA");
		mPay.mBtnBuy.performClick();
		// Success shows up as the start of the result screen, which comes after the mall replies
		// on another thread.
		waitFor("the mall", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		PayResultActivity mResult = next(PayResultActivity.class);
		// The bought package adds 600 minutes: 120 + 600 = 720.
		assertEquals(720, mAccount.minutesLeft);
		assertEquals(string(R.string.pay_success) + "!", mResult.mTextPayResult.getText().toString());
		mResult.mBtnPayResult.performClick();
		HomeActivity mHome = next(HomeActivity.class);
		// 12 hours now
		final ViewGroup mCounter = (ViewGroup) mHome.findViewById(R.id.time_counter_speed);
		waitFor("heartBeat", () -> mCounter.getChildCount() == 2);
	}

	@Test
	public void payFormRulesAndCodeCountdown() throws Exception {
		PayActivity mPay = openPay("ruleA", 120);
		// Each row holds a phone number and the expected toast, in check order: empty, ten digits,
		// twelve digits, then a valid number with no code requested yet.
		String[][] mCases = {
				{"", string(R.string.validation_phone_number_not_empty)},
				{"1380000000", string(R.string.validation_phone_number_length)},
				{"138000000001", string(R.string.validation_phone_number_length)},
				{"13800000000", string(R.string.validation_vcode_get)}};
		for (String[] mCase : mCases) {
			mPay.mEditPhoneNumber.setText(mCase[0]);
			mPay.mBtnBuy.performClick();
			assertEquals(mCase[0], mCase[1], ShadowToast.getTextOfLatestToast());
		}
		mPay.mBtnGetVCode.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Requesting a code disables the button and starts a countdown from 60, one step per
		// second.
		assertEquals("重新获取(60)", mPay.mBtnGetVCode.getText().toString());
		assertFalse(mPay.mBtnGetVCode.isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("重新获取(59)", mPay.mBtnGetVCode.getText().toString());
		// While the countdown runs, buying with an empty code asks for the code instead.
		mPay.mBtnBuy.performClick();
		assertEquals(string(R.string.valitation_enter_vcode), ShadowToast.getTextOfLatestToast());
		// After the remaining seconds the button returns to its first text and is enabled again.
		// The minutes show that no purchase went through.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("获取验证码", mPay.mBtnGetVCode.getText().toString());
		assertTrue(mPay.mBtnGetVCode.isEnabled());
		assertEquals(120, BroadbandServer.account("lanruleA").minutesLeft);
	}
}
