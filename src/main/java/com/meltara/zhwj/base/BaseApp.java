/*
 * Process-wide application object. onCreate publishes the singleton, loads the asset config, sets
 * up logging, records the app uid and sets the global AQuery timeout. It also keeps the list of
 * screens that BaseActivity and BaseFragment feed through put and remove, and that clear finishes
 * together. Static helpers read the bound router values from shared preferences and hand out one
 * lazily created ORMLite helper.
 */
package com.meltara.zhwj.base;

import android.app.Activity;
import android.app.Application;

import com.androidquery.callback.AjaxCallback;
import com.meltara.zhwj.core.config.Config;
import com.meltara.zhwj.core.db.DBHelper;
import com.meltara.zhwj.core.log.ALogger;
import com.meltara.zhwj.core.util.MobileUtil;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.util.Collections;
import java.util.LinkedList;

import org.apache.log4j.Logger;

public class BaseApp extends Application {

	/**
	 * Null until onCreate runs, so the static getters below depend on the application having been
	 * created.
	 */
	private static BaseApp mApplicationInstance;

	/**
	 * Created on first getDBHelper call and then reused for the life of the process.
	 */
	private static DBHelper mDBHelper;

	public static BaseApp getInstance() {
		return mApplicationInstance;
	}
	
	public final Logger Log = Logger.getLogger(getClass().getSimpleName());
	
	/**
	 * Stays 0 until onCreate copies the uid from the application info.
	 */
	private static int UID = 0;
	
	/**
	 * Insertion-ordered and allows duplicates; put appends and remove drops all copies.
	 */
	LinkedList<Activity> mLinkedActivity = new LinkedList<Activity>();
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before the init calls, so getInstance and the static helpers work for any code
		// reached from here on.
		mApplicationInstance = this;
		// Config is loaded before logger setup. Config.initConfig does nothing once it has loaded,
		// so repeat calls are harmless.
		Config.initConfig(this);
		ALogger.initLoggerConfig(this);
		UID = getApplicationInfo().uid;
		// Sets AQuery's global request timeout in milliseconds, here 7 seconds for every
		// AjaxCallback.
		AjaxCallback.setTimeout(7000);
	}
	
	public static int getUID(){
		return UID;
	}
	
	public void put(Activity ac){
		mLinkedActivity.add(ac);
	}
	
	/**
	 * Drops every record of a destroyed screen, so the list holds no finished screen.
	 */
	public void remove(Activity ac){
		mLinkedActivity.removeAll(Collections.singleton(ac));
	}
	
	/**
	 * finish only schedules destruction, so each screen's onDestroy runs later, after the list
	 * below is already emptied. Its remove call then finds nothing. Screens already finishing and
	 * null entries are skipped.
	 */
	public void clear(){
		for(Activity ac : mLinkedActivity){
			if(ac != null && !ac.isFinishing()){
				ac.finish();
			}
		}
		mLinkedActivity.clear();
	}
	
	/**
	 * Reads routerMac from the bbuswd shared store through MobileUtil, with "" when unset. The
	 * cast assumes a String is stored.
	 */
	public static String getBindMac(){
		return (String) MobileUtil.getShareValue(getInstance(), "bbuswd", "routerMac", "");
	}
	
	/**
	 * Same store and default as getBindMac, for the clientSecret entry.
	 */
	public static String getBindSecret(){
		return (String) MobileUtil.getShareValue(getInstance(), "bbuswd", "clientSecret", "");
	}

	/**
	 * ORMLite counts each getHelper call. Caching the result means this process takes that count
	 * at most once per null check.
	 */
	public static DBHelper getDBHelper() {
		if (mDBHelper == null) {
			mDBHelper = OpenHelperManager.getHelper(getInstance(),
					DBHelper.class);
		}
		return mDBHelper;
	}

}
