/*
 * Holds the logged-in user's data and persists it field by field in shared preferences named by
 * the md5 of the class's simple name. Reflection over public fields drives both loading and
 * saving, so a new public field is handled without further code.
 */
package com.meltara.zhwj.model;

import android.content.Context;

import com.meltara.zhwj.core.util.MobileUtil;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class UserInfo implements Serializable {

	private static final long serialVersionUID = 7503916512591930924L;
	
	public String password;
	
	public String name;
	
	public String id;
	
	public String lanId;
	
	public int bindStatus;
	
	public long tisuRateDesc;
	
	public long realRate;
	
	public String broadbandAccount;
	
	public int point;
	
	public static UserInfo getInstance(Context ct) {
		return new UserInfo().query(ct);
	}
	
	public boolean save(Context context) {
		return MobileUtil.writeToSharedPreferences(context, MobileUtil.md5(getClass().getSimpleName()), getValues());
	}
	
	public boolean clear(Context context) {
		return MobileUtil.clearShareValues(context, MobileUtil.md5(getClass().getSimpleName()));
	}
	
	public UserInfo query(Context context) {
		Field[] mFields = this.getClass().getFields();
		String mSpName = MobileUtil.md5(getClass().getSimpleName());
		try {
			for (Field field : mFields) {
				// Each field's current value is passed as the default, so a key missing from
				// storage leaves it unchanged; an exception stops the loop, keeping the fields
				// already read.
				Object mVal = MobileUtil.getShareValue(context, mSpName, field.getName(), field.getType(), field.get(this));
				if (mVal!=null) field.set(this, mVal);
			}
		} catch (Exception e) {e.printStackTrace();}
		return this;
	}
	
	private Map<String,Object> getValues() {
		Map<String,Object> mMap = new HashMap<String, Object>();
		Field[] mFields = this.getClass().getFields();
		try {
			for (Field field : mFields) {
				Object mVal = field.get(this);
				// Null strings are left out; primitives box to non-null values and are always
				// written, zero included.
				if (mVal!=null) mMap.put(field.getName(), field.get(this));
			}
		} catch (Exception e) {}
		return mMap;
	}
}
