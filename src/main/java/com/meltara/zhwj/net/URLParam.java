/*
 * Builds a request URL from the map's own entries and sends it with AQuery, expecting an XML
 * reply. getURL joins a function name and every entry into one query string and URL-encodes it. It
 * then passes that through DESUtil.encrypt with KEY, URL-encodes the result again and appends it
 * as the para value after appId. Both post overloads call getURL when they send, so all entries
 * must be put before posting. The dialog overload wraps the caller's callback so that a shown
 * progress dialog is dismissed on success or on failure.
 */
package com.meltara.zhwj.net;

import android.app.ProgressDialog;
import android.content.Context;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.XmlDom;
import com.meltara.zhwj.core.util.DESUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Logger;

public class URLParam extends HashMap<String, Object> {

	static final String APP_ID 				= "YOUR_APP_ID";
	static final String KEY 				= "YOUR_DES_KEY";
	public final static String CHARSET_NAME	= "UTF-8";
	private static final long serialVersionUID = -767682750110600206L;
	
	final Logger mLogger = Logger.getLogger(AQueryHandler.class.getSimpleName());
	ProgressDialog mProgressDialog;
	AQuery mQuery;
	Context mContext;
	boolean isEncrypt = true;
	String mBaseUrl, mMethod;
	
	public URLParam(Context context, String baseUrl, String method) {
		mBaseUrl = baseUrl;
		mMethod = method;
		mQuery = new AQuery(context);
		mContext = context;
	}

	public String getURL() {
		StringBuffer mUrl = new StringBuffer("?");
		mUrl.append("appId=").append(APP_ID);
		mUrl.append("&para=");
		// The inner string always starts with funName and ends each pair with an ampersand. For
		// example, method login with entry a=1 gives funName=login&a=1& before trimming.
		StringBuffer mParam = new StringBuffer("funName=").append(mMethod).append("&");
		String key;
		Iterator<String> iterator = keySet().iterator();
		while (iterator.hasNext()) {
			key = iterator.next();
			try {
				mParam.append(key).append("=").append(URLEncoder.encode(String.valueOf(get(key)), CHARSET_NAME)).append("&");
			} catch (Exception e) {}
		}
		// Drops the trailing ampersand. There is always one, because funName adds it even when the
		// map is empty.
		mParam.deleteCharAt(mParam.length() - 1);

		try {
			mLogger.info("PARAM:" + URLEncoder.encode(mParam.toString(), CHARSET_NAME));
			// The steps run in a fixed order: encode the plain string, encrypt it, then encode the
			// cipher text so it can sit in the query.
			String mDesParam = URLEncoder.encode(DESUtil.encrypt(KEY, URLEncoder.encode(mParam.toString(), CHARSET_NAME)), CHARSET_NAME);
			mLogger.info("DES:" + mDesParam);
			mUrl.append(mDesParam);
		} catch (Exception e) {}

		// The result is mBaseUrl followed directly by ?appId=...&para=..., so the base must not
		// already carry a query.
		return mBaseUrl + mUrl.toString();
	}

	public void post(final AjaxCallback<XmlDom> callBack, boolean isDialog) {
		if(isDialog)
			mProgressDialog = ProgressDialog.show(mContext, "提示", "正在请求请稍后...");

		// Each wrapper method calls super first to keep AjaxCallback's own handling. It then
		// dismisses the dialog and forwards to the caller's callback, which may be null.
		mQuery.ajax(getURL(), XmlDom.class, new AjaxCallback<XmlDom>() {
			@Override
			public void callback(String url, XmlDom object, AjaxStatus status) {
				super.callback(url, object, status);
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				if (callBack != null) {
					callBack.callback(url, object, status);
				}
			}

			@Override
			public void failure(int code, String message) {
				super.failure(code, message);
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				if (callBack != null) {
					callBack.failure(code, message);
				}
			}
		});
	}
	
	/**
	 * Sends without a dialog, handing the caller's callback straight to AQuery.
	 */
	public void post(final AjaxCallback<XmlDom> callBack) {
		mQuery.ajax(getURL(), XmlDom.class, callBack);
	}
}
