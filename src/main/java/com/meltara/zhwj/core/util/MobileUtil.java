/*
 * Static helpers with little shared state: a main-thread Handler for delayed posts, the last
 * back-press time for doubleBackExit, and two precompiled patterns. The preference reader and
 * writer pair up by type. writeToSharedPreferences stores Integer, Long, Boolean and Float
 * natively and everything else as text. getShareValue must then be asked for the same type, which
 * is taken from the class of its default value when no type is given.
 */
package com.meltara.zhwj.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.Toast;

import com.meltara.zhwj.base.BaseApp;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 手机常用工具：提示、偏好存取、网络与存储状态、格式化。
 */
public class MobileUtil {

	/**
	 * Covers U+4E00 to U+9FA5. Because isChinese uses find, a single such character anywhere, as
	 * in "abc中", makes it true.
	 */
	private static final Pattern PATTERN_CHINESE = Pattern.compile("[\\u4e00-\\u9fa5]");

	// 特殊字符：字母、数字、下划线和汉字以外的任何字符
	private static final Pattern PATTERN_SPECIAL_CHAR = Pattern.compile("[^\\w\\u4e00-\\u9fa5]");

	/**
	 * Bound to the main looper, so runnables given to postDelayed run on the UI thread whichever
	 * thread posts them.
	 */
	private static final Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Static, so the two-second window spans activities; 0 means there is no pending first press.
	 */
	private static long mExitTime = 0;

	public static void showToast(Context ct, String msg) {
		Toast.makeText(ct, msg, Toast.LENGTH_SHORT).show();
	}

	public static void postDelayed(Runnable r, long delayMillis) {
		mHandler.postDelayed(r, delayMillis);
	}

	/**
	 * 两秒内连按两次返回键退出程序
	 */
	public static void doubleBackExit(Activity activity) {
		// Example: a first press at t=10000 ms shows the hint and stores 10000. A second press at
		// 11500 is 1500 ms later, so it clears BaseApp and finishes. A second press at 12500 would
		// count as a new first press instead.
		if (System.currentTimeMillis() - mExitTime > 2000) {
			showToast(activity, "再按一次退出程序");
			mExitTime = System.currentTimeMillis();
		} else {
			// Reset so that the next visit again needs two presses.
			mExitTime = 0;
			((BaseApp) activity.getApplication()).clear();
			activity.finish();
		}
	}

	public static String URLEncode(String str) {
		try {
			// URLEncoder turns spaces into '+', not %20. Any exception returns the input
			// unchanged.
			return URLEncoder.encode(str, "UTF-8");
		} catch (Exception e) {
			return str;
		}
	}

	public static String md5(String str) {
		try {
			byte[] mBytes = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder mSb = new StringBuilder();
			for (byte b : mBytes) {
				// The & 0xff keeps negative bytes from sign-extending. Each byte becomes two
				// lower-case hex digits, giving 32 characters in all.
				mSb.append(String.format("%02x", b & 0xff));
			}
			return mSb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static boolean isChinese(String str) {
		return PATTERN_CHINESE.matcher(str).find();
	}

	public static boolean isSpecialChar(String str) {
		return PATTERN_SPECIAL_CHAR.matcher(str).find();
	}

	public static boolean checkNetworkIsConnect(Context ct) {
		// getActiveNetworkInfo returns null when no network is active, hence the null check.
		NetworkInfo mInfo = ((ConnectivityManager) ct.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return mInfo != null && mInfo.isConnected();
	}

	public static boolean isWifi(Context ct) {
		NetworkInfo mInfo = ((ConnectivityManager) ct.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return mInfo != null && mInfo.isConnected() && mInfo.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean checkSdcardEnable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static String getSDCardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * 设备标识（ANDROID_ID），取不到时给一个固定值，保证不为空
	 */
	public static String getDeviceId(Context ct) {
		String mId = Settings.Secure.getString(ct.getContentResolver(), Settings.Secure.ANDROID_ID);
		return TextUtils.isEmpty(mId) ? "000000000000000" : mId;
	}

	public static int getScreenHeight(Context ct) {
		return ct.getResources().getDisplayMetrics().heightPixels;
	}

	public static int dip2px(Context ct, float dip) {
		// Adding 0.5 rounds to the nearest pixel: 10 dip at density 1.5 is 15.5, giving 15, and 3
		// dip gives 4.5 + 0.5 = 5.
		return (int) (dip * ct.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 秒数格式化为 x小时x分x秒
	 */
	public static String formatTime(int seconds) {
		// Example: 3725 s splits into 1 h, 2 min, 5 s and prints "1小时2分", so seconds are dropped
		// once hours appear. 125 s prints "2分5秒", and anything under 60 prints only seconds.
		int mHour = seconds / 3600;
		int mMinute = seconds % 3600 / 60;
		int mSecond = seconds % 60;
		if (mHour > 0) {
			return mHour + "小时" + mMinute + "分";
		} else if (mMinute > 0) {
			return mMinute + "分" + mSecond + "秒";
		}
		return mSecond + "秒";
	}

	/**
	 * 字节数格式化为 B/KB/MB/GB，末尾接上 suffix
	 */
	public static String formatByte(double size, String suffix) {
		String[] mUnits = { "B", "KB", "MB", "GB" };
		int i = 0;
		// Stops at GB, so larger sizes stay in GB. 1536 B becomes "1.50KB", while 5 B stays "5B"
		// because only i == 0 prints a whole number. %.2f follows the default locale, so the
		// decimal mark may be a comma.
		while (size >= 1024 && i < mUnits.length - 1) {
			size /= 1024;
			i++;
		}
		return (i == 0 ? String.valueOf((long) size) : String.format("%.2f", size)) + mUnits[i] + suffix;
	}

	/**
	 * 列表项的 ViewHolder：子 View 缓存在 convertView 的 tag 里
	 */
	@SuppressWarnings("unchecked")
	public static View getItemView(View convertView, int id) {
		// The tag must be this SparseArray or null; a view whose tag holds anything else makes
		// this cast throw.
		SparseArray<View> mHolder = (SparseArray<View>) convertView.getTag();
		if (mHolder == null) {
			mHolder = new SparseArray<View>();
			convertView.setTag(mHolder);
		}
		View mView = mHolder.get(id);
		if (mView == null) {
			mView = convertView.findViewById(id);
			// A missing id stores null, so findViewById is tried again on the next call.
			mHolder.put(id, mView);
		}
		return mView;
	}

	public static Object getShareValue(Context ct, String spName, String key, Object defValue) {
		// A null default is read as a String. Otherwise the default's class picks the getter, so
		// an Integer default for a key stored as text makes getInt throw ClassCastException.
		return getShareValue(ct, spName, key, defValue == null ? String.class : defValue.getClass(), defValue);
	}

	/**
	 * 按 type 读取偏好值，没有该项时返回 defValue
	 */
	public static Object getShareValue(Context ct, String spName, String key, Class<?> type, Object defValue) {
		SharedPreferences mSp = ct.getSharedPreferences(spName, Context.MODE_PRIVATE);
		// Checking contains first means an absent key returns defValue itself. The 0, false and
		// null fallbacks below never take effect.
		if (!mSp.contains(key)) {
			return defValue;
		}
		if (type == int.class || type == Integer.class) {
			return mSp.getInt(key, 0);
		} else if (type == long.class || type == Long.class) {
			return mSp.getLong(key, 0);
		} else if (type == boolean.class || type == Boolean.class) {
			return mSp.getBoolean(key, false);
		} else if (type == float.class || type == Float.class) {
			return mSp.getFloat(key, 0);
		}
		// Any other type, String included, is read as text.
		return mSp.getString(key, null);
	}

	public static boolean writeToSharedPreferences(Context ct, String spName, Map<String, Object> values) {
		SharedPreferences.Editor mEditor = ct.getSharedPreferences(spName, Context.MODE_PRIVATE).edit();
		for (Map.Entry<String, Object> mEntry : values.entrySet()) {
			Object mVal = mEntry.getValue();
			if (mVal instanceof Integer) {
				mEditor.putInt(mEntry.getKey(), (Integer) mVal);
			} else if (mVal instanceof Long) {
				mEditor.putLong(mEntry.getKey(), (Long) mVal);
			} else if (mVal instanceof Boolean) {
				mEditor.putBoolean(mEntry.getKey(), (Boolean) mVal);
			} else if (mVal instanceof Float) {
				mEditor.putFloat(mEntry.getKey(), (Float) mVal);
			} else {
				// Anything else, Double and null included, is stored as its String.valueOf text. A
				// null value therefore becomes "null", and a Double must be read back as a String.
				mEditor.putString(mEntry.getKey(), String.valueOf(mVal));
			}
		}
		// commit writes synchronously and returns whether the write succeeded, blocking the
		// calling thread meanwhile.
		return mEditor.commit();
	}

	public static boolean clearShareValues(Context ct, String spName) {
		return ct.getSharedPreferences(spName, Context.MODE_PRIVATE).edit().clear().commit();
	}
}
