/*
 * Checks two duties of BaseApp under Robolectric: the shared ORMLite helper can store an
 * HttpResult and read it back, and mLinkedActivity keeps a screen that started another only until
 * that screen is destroyed.
 */
package com.meltara.zhwj.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.j256.ormlite.dao.Dao;
import com.meltara.zhwj.activity.TopUpRenewalActivity;
import com.meltara.zhwj.model.HttpResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseAppTest {

	/** getDBHelper opens the database with the tables that the settings name. */
	@Test
	public void databaseHoldsTheTablesOfTheSettings() throws Exception {
		Dao<HttpResult, Integer> mDao = BaseApp.getDBHelper().getDao(HttpResult.class);
		HttpResult mResult = new HttpResult();
		mResult.address = "127.0.0.1";
		mDao.create(mResult);
		// Reading row 0 relies on this being the only row in the table.
		assertEquals("127.0.0.1", mDao.queryForAll().get(0).address);
	}

	/** A screen that opened another is held for clear until it is destroyed. */
	@Test
	public void destroyedScreensLeaveTheList() {
		ActivityController<TopUpRenewalActivity> mController = Robolectric.buildActivity(TopUpRenewalActivity.class).setup();
		TopUpRenewalActivity mScreen = mController.get();
		// Robolectric records this start without building the new screen, so mScreen is the only
		// screen involved.
		mScreen.startActivity(new Intent(mScreen, TopUpRenewalActivity.class));
		BaseApp mApp = (BaseApp) mScreen.getApplication();
		assertTrue(mApp.mLinkedActivity.contains(mScreen));
		// The full teardown runs, and the screen drops out of the list by the time destroy
		// returns.
		mController.pause().stop().destroy();
		assertFalse(mApp.mLinkedActivity.contains(mScreen));
	}
}
