/*
 * Sends one signed JSON POST in the background and reports it with AbstractHandler codes. It
 * publishes START, then either SUCCESS with the parsed JSONObject or FAILURE with the exception,
 * and always ends with COMPLETE. GLRequestParam builds both the signed URL and the body from its
 * request type, and its own map entries are the arguments for call requests. sendHttpPost sends
 * the body, asks for gzip and parses the reply as a single JSON object.
 */
package com.meltara.zhwj.net;

import android.annotation.SuppressLint;

import com.meltara.zhwj.base.BaseApp;
import com.meltara.zhwj.core.config.Config;
import com.meltara.zhwj.core.util.MobileUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GLHttpHandler extends AbstractHandler<JSONObject> {
	final Logger mLogger = Logger.getLogger(getClass().getSimpleName());
	GLRequestParam mGLRequestParam;
	public GLHttpHandler(GLRequestParam glRequestParam, AbstractHandlerCallBack<JSONObject> callBack) {
		super(callBack);
		mGLRequestParam = glRequestParam;
	}

	@Override
	protected Object doInBackground(Object... params) {
		publishProgress(PROGRESS_UPDATE_START);
		try {
			// getSignUrl runs first and signs the text of a body it builds itself, and the body
			// sent is then built again from the same fields. The map must not change between the
			// two calls, or the signature stops matching the body.
			JSONObject mResult = sendHttpPost(mGLRequestParam.getSignUrl(), mGLRequestParam.getRequestData());
			if(mResult != null){
				mLogger.info(mResult);
				publishProgress(PROGRESS_UPDATE_SUCCESS, mResult);
			}else {
				mLogger.info("result is null");
				// A response with no entity is turned into a failure rather than an empty success.
				throw new Exception("result is null");
			}
		} catch (Exception e) {
			publishProgress(PROGRESS_UPDATE_FAILURE, e);
		}
		// Published after both the success and the failure paths, so onComplete always comes last.
		publishProgress(PROGRESS_UPDATE_COMPLETE);
		return null;
	}

	public JSONObject sendHttpPost(String URL, JSONObject jsonObjSend)
			throws ClientProtocolException, IOException, JSONException {
		// A new client is made for every request, with 15000 ms connect and read timeouts.
		DefaultHttpClient httpclient = new DefaultHttpClient();
		httpclient.getParams().setParameter(
				CoreConnectionPNames.CONNECTION_TIMEOUT, 15000);
		httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
				15000);
		try {
			HttpPost httpPostRequest = new HttpPost(URL);
			// A null body, which getRequestData returns when no request type is set, throws here
			// and is reported as FAILURE.
			StringEntity se = new StringEntity(jsonObjSend.toString(), "UTF-8");

			httpPostRequest.setEntity(se);
			httpPostRequest.setHeader("Accept", "application/json");
			httpPostRequest.setHeader("Content-type", "application/json");

			httpPostRequest.setHeader("Accept-Encoding", "gzip");

			HttpResponse response = httpclient
					.execute(httpPostRequest);
			JSONObject object = null;
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				InputStream instream = entity.getContent();
				Header contentEncoding = response
						.getFirstHeader("Content-Encoding");
				// The stream is decompressed only when the server declares gzip in
				// Content-Encoding.
				if (contentEncoding != null
						&& contentEncoding.getValue().equalsIgnoreCase("gzip")) {
					instream = new GZIPInputStream(instream);
				}
				String resultString = convertStreamToString(instream);
				instream.close();
				// The whole body must be one JSON object; an array or HTML throws JSONException.
				object = new JSONObject(resultString);
			}

			return object;
		} finally {
			// Runs on every path, so the connections are released even when execute or parsing
			// throws.
			httpclient.getConnectionManager().shutdown();
		}
	}

	/** Convert InputStream to String **/
	private String convertStreamToString(InputStream is) {
		// The stream is decoded with the platform default charset.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();

		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			// Read errors are only printed, so a partly read body still goes on to the JSON parser
			// and fails there.
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return sb.toString();
	}

	@SuppressLint("DefaultLocale")
	public static class GLRequestParam extends HashMap<String, Object>{
		private static final long serialVersionUID = 5929010083431398164L;
		final String CLIENT_OPEN_API = Config.getValue("com.meltara.zhwj.router.clientApi", "http://client.openapi.hiwifi.com/");
		final String OPEN_API = Config.getValue("com.meltara.zhwj.router.openApi", "https://openapi.hiwifi.com/");
		/**
		 * No default is given, so the app key comes only from Config.
		 */
		private String mAppId = Config.getValue("com.meltara.zhwj.router.appKey");
		private String mClientId = MobileUtil.getDeviceId(BaseApp.getInstance());
		private String mMacAddress;
		private String mMethod;
		public JSONObject requestData;
		public String url;
 
		/**
		 * The type string is both the URL path segment and the prefix of the signed string.
		 */
		public enum RequestType{
			TYPE_BIND("bind"),TYPE_UNBIND("unbind"),TYPE_CALL("call");
			String type;
			public String getType(){
				return type;
			}
			RequestType(String type){
				this.type = type ;
			}
		}
		private RequestType mRequestType;
		
		public GLRequestParam(String method, String macAddress,RequestType requestType) {
			this.mMethod = method;
			this.mMacAddress = macAddress;
			this.mRequestType = requestType;
			try {
				// Replaces the raw device ID with a name-based UUID of its UTF-8 bytes, so the
				// same device always gets the same client_id. If this throws, the raw device ID is
				// kept.
				mClientId = UUID.nameUUIDFromBytes(MobileUtil.getDeviceId(BaseApp.getInstance()).getBytes("UTF-8")).toString();
			} catch (Exception e) {
			}
		}
		
		public JSONObject getRequestData() {
			JSONObject object = null;
			// A null request type gives a null body, and a null body makes the POST fail.
			if(mRequestType != null){
				if(mRequestType.equals(RequestType.TYPE_BIND)){
					object = getBindRequestData();
				}else if (mRequestType.equals(RequestType.TYPE_UNBIND)) {
					object = getUnBindRequestData();
				}else if (mRequestType.equals(RequestType.TYPE_CALL)) {
					object = getCallRequestData();
				}
			}
			return object;
		}
		//========================================================
		private JSONObject getCallRequestData() {
			JSONObject mJsonbody = new JSONObject();
			JSONObject mSubJson = new JSONObject();
			try {
				mJsonbody.put("app_id", mAppId);
				mJsonbody.put("client_id", mClientId);
				mJsonbody.put("dev_id", mMacAddress);
				mJsonbody.put("method", mMethod);
				// The timeout is sent as the string "15", not a number.
				mJsonbody.put("timeout", "15");
				// Every map entry is copied into "data", so an empty map sends "data":{}.
				if(this.values().size() > 0){
					for(Map.Entry<String, Object> o : this.entrySet()){
						mSubJson.put(o.getKey(), o.getValue());
					}
				}
				mJsonbody.put("data",mSubJson );
				System.out.println(mJsonbody.get("data"));
			} catch (Exception e) {
			}
			return mJsonbody;
		}

		//========================================================
		private JSONObject getBindRequestData() {
			JSONObject jsonbody = new JSONObject();
			JSONArray jsonArray = new JSONArray();
			// A bind request always asks for this fixed set of permission patterns.
			jsonArray.put("network.wireless.*");jsonArray.put("network.traffic.*");jsonArray.put("network.common.*");
			jsonArray.put("network.online.*");jsonArray.put("network.device.*");jsonArray.put("network.qos.*");
			jsonArray.put("system.led.*");
			try {
				jsonbody.put("app_id", mAppId);
				jsonbody.put("client_id", mClientId);
				jsonbody.put("dev_id", mMacAddress);
				jsonbody.put("permissions", jsonArray);
				jsonbody.put("expire_period", "");
			} catch (Exception e) {
			} 
			return jsonbody;
		}
		//========================================================
		private JSONObject getUnBindRequestData() {
			JSONObject jsonbody = new JSONObject();
			try {
				jsonbody.put("app_id", mAppId);
				jsonbody.put("client_id", mClientId);
				jsonbody.put("dev_id", mMacAddress);
			} catch (Exception e) {
			} 
			return jsonbody;
		}
		//========================================================
		public String getSignUrl(){
			// Returns null when there is no request type, and the empty string for a type not
			// handled below.
			String url = "";
			if(mRequestType == null){
				return null;
			}
			if(mRequestType.equals(RequestType.TYPE_BIND)){
				// The signature is the lowercase MD5 of the type, the body's JSON text and the app
				// secret. For bind this is "bind" + body text + secret. The URL is then the base,
				// the type, sign and dev_id.
				String signString =mRequestType.getType()+getRequestData()+Config.getValue("com.meltara.zhwj.router.appSecret");  
				String sign = MobileUtil.md5(signString).toLowerCase();  
				url =OPEN_API+mRequestType.getType()+ "?sign="+sign+"&dev_id="+mMacAddress;
			}else if (mRequestType.equals(RequestType.TYPE_UNBIND)) {
				String signString =mRequestType.getType()+getRequestData()+Config.getValue("com.meltara.zhwj.router.appSecret");  
				String sign = MobileUtil.md5(signString).toLowerCase();  
				url = OPEN_API+mRequestType.getType()+ "?sign="+sign+"&dev_id="+mMacAddress;
			}else if (mRequestType.equals(RequestType.TYPE_CALL)) {
				// Call requests are signed with BaseApp.getBindSecret() instead of the app secret
				// and go to the client API base.
				String signString =mRequestType.getType()+getRequestData()+BaseApp.getBindSecret();  
				String sign = MobileUtil.md5(signString).toLowerCase();  
				url = CLIENT_OPEN_API+mRequestType.getType()+ "?sign="+sign+"&dev_id="+mMacAddress;
			}
			return url;
		}
	}
}
