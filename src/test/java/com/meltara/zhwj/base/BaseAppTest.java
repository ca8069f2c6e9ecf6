package com.meltara.zhwj.base;

import static org.junit.Assert.assertEquals;

import com.j256.ormlite.dao.Dao;
import com.meltara.zhwj.model.HttpResult;

import org.junit.Test;
import org.junit.runner.RunWith;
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
		assertEquals("127.0.0.1", mDao.queryForAll().get(0).address);
	}
}
