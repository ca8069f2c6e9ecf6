/*
 * Wraps one AQuery bound to a Context to send XML requests built from URLParam URLs. post checks
 * connectivity, optionally shows a loading dialog and passes the parsed XmlDom through a wrapper
 * callback. The wrapper dismisses the dialog and treats a "successful" tag other than 1 as a
 * server error shown as a toast. Only successful results reach the caller's callback. ajax skips
 * the wrapper, and when offline it reports failure code 0, while post does nothing at all when
 * offline.
 */
package com.meltara.zhwj.net;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.XmlDom;
import com.meltara.zhwj.R;
import com.meltara.zhwj.core.util.DialogUtil;
import com.meltara.zhwj.core.util.MobileUtil;
import com.meltara.zhwj.core.util.NumberUtil;

import org.apache.log4j.Logger;

public class AQueryHandler  {
	AQuery mQuery;
	final Logger mLogger = Logger.getLogger(getClass().getSimpleName());
	Context mContext;
	Dialog mDialog;
	public AQueryHandler(Context ct){
		mQuery = new AQuery(ct);
		this.mContext = ct;
	}

	public void post(boolean isDialog,URLParam param,int successMessageID,final AjaxCallback<XmlDom> callBack){
		// Resolves the resource ID to text before delegating, so the ID must name an existing
		// string resource.
		post(isDialog,param,mContext.getResources().getString(successMessageID), callBack);
	}
	public void post(boolean isDialog,URLParam param,final String successMessage,final AjaxCallback<XmlDom> callBack){
		if(MobileUtil.checkNetworkIsConnect(mContext)){
			// Each post keeps its own dialog, so a later post cannot leave this one open.
			final Dialog mDialog = isDialog ? DialogUtil.createLoadingDialog(mContext, null) : null;
			if(isDialog){
				mDialog.show();
			}
			mQuery.ajax(param.getURL(),  XmlDom.class , new AjaxCallback<XmlDom>() {
				@Override
				public void callback(String url, XmlDom object, AjaxStatus status) {
					super.callback(url, object, status);
					mLogger.info("URL:" + url);
					if(mDialog != null){
						mDialog.dismiss();
					}
					try {
						// Any value other than 1 shows the server's errorMsg text and the caller's
						// callback is not called. A null object, for example an unparsable body,
						// throws here and ends in the generic toast below.
						if(NumberUtil.toInt(object.tag("successful").text()) != 1){
							MobileUtil.showToast(mContext, object.tag("errorMsg").text());
						}else {
							if(!TextUtils.isEmpty(successMessage)){
								MobileUtil.showToast(mContext,successMessage);
							}
							if(callBack != null){
								// The caller receives the same url, object and status only after
								// the success check has passed.
								callBack.callback(url, object, status);
							}
						}
					} catch (Exception e) {
						// This also catches exceptions thrown inside the caller's callback, so
						// they show up as the generic request error.
						MobileUtil.showToast(mContext,mContext.getResources().getString(R.string.request_error));
					}
				}

				@Override
				public void failure(int code, String message) {
					super.failure(code, message);
					// Dismissed before forwarding, so the dialog closes even if the caller's
					// failure handler throws.
					if(mDialog != null)
						mDialog.dismiss();
					if(callBack != null){
						callBack.failure(code, message);
					}
					MobileUtil.showToast(mContext,mContext.getResources().getString(R.string.request_error));
				}
			});
		}
	}
	public void ajax(URLParam param,AjaxCallback<XmlDom> callBack ){
		if(!MobileUtil.checkNetworkIsConnect(mContext)){
			if(callBack != null)
				callBack.failure(0, null);
		}else{
			mQuery.ajax(param.getURL(),XmlDom.class,  callBack);
		}
	}

	/**
	 * Exposes the shared AQuery for requests that need neither XML parsing nor the connectivity
	 * check.
	 */
	public AQuery getQuery(){
		return mQuery;
	}
}
