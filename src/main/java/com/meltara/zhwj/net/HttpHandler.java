/*
 * Measures download throughput. doInBackground starts threadCount looping download tasks over the
 * configured addresses. A monitor task samples the shared byte counter mDownloadLength once a
 * second for time seconds and publishes each second's delta as LOAD. When the monitor sets isStop,
 * the downloaders leave their loops and the waiting main task is woken through mLock. The
 * HttpResult carries the sum and average of the samples taken from startCalculateTime on.
 */
package com.meltara.zhwj.net;

import android.net.TrafficStats;
import android.os.SystemClock;

import com.meltara.zhwj.base.BaseApp;
import com.meltara.zhwj.core.task.AsyncTask;
import com.meltara.zhwj.model.HttpResult;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;

public class HttpHandler extends AbstractHandler<HttpResult> {
	public static final Logger mLogger = Logger.getLogger(HttpHandler.class.getSimpleName());
	private HttpConfig mHttpConfig =  new HttpConfig() ; 
	/**
	 * Total bytes read by all downloaders, reset at the start of each run.
	 */
	private AtomicLong mDownloadLength = new AtomicLong(0);
	private AtomicBoolean isStop = new AtomicBoolean(false);
	/**
	 * Gives each started download a running number, which is passed to readHttpResponse.
	 */
	private AtomicInteger mThreadCount = new AtomicInteger(0);  
	private Object mLock = new Object();

	public HttpHandler(AbstractHandlerCallBack<HttpResult> callBack) {
		super(callBack);
	}
	public HttpHandler(AbstractHandlerCallBack<HttpResult> callBack,HttpConfig httpConfig) {
		super(callBack);
		this.mHttpConfig = httpConfig;
	}
	@Override
	protected Object doInBackground(Object... params) {
		publishProgress(PROGRESS_UPDATE_START);
		HttpResult mHttpResult = new HttpResult();
		mHttpResult.address = mHttpConfig.address;
		try {
			mDownloadLength.set(0);
			//turn 循环测试
			for (int i = 0; i < mHttpConfig.threadCount; i++) {
				// i % size cycles through the addresses, so 5 threads over 2 addresses use indexes
				// 0,1,0,1,0. An empty or null list, or a non-HTTP address, throws and takes the
				// catch path.
				URL mUrl = checkURL(mHttpConfig.listAddress.get(i%mHttpConfig.listAddress.size()));
				requestUrl(mUrl );
			}
			//监听测试
			listenerProgress(mHttpResult);
			if(!isStop.get()){//等待所有线程进入阻塞状态,阻塞主线程,然后进行完成操作
				synchronized (mLock) {
					mLock.wait();
				}
			}
		} catch (Exception e) {
			// On error the partial result is published as SUCCESS before FAILURE, so the callback
			// sees both.
			isStop.set(true);//停止已启动的下载线程
			synchronized (mLock){
				mLock.notifyAll();//唤醒线程
			}
			mLogger.error("",e);
			SystemClock.sleep(1*1000);
			publishProgress(PROGRESS_UPDATE_SUCCESS, mHttpResult);
			publishProgress(PROGRESS_UPDATE_FAILURE, e);
		}
		//等待所有线程运行结束,并返回结果
		SystemClock.sleep(1*1000);
		publishProgress(PROGRESS_UPDATE_COMPLETE);
		return null;
	}
	/**
	 * 访问URL
	 * @param url
	 */
	@SuppressWarnings("unused")
	private void requestUrl(final URL url ){
		// Every call queues a new task, and its finally block calls requestUrl again until isStop
		// is set. Each slot therefore downloads the same URL over and over for the whole test.
		new AsyncTask<Void, Void, Void>(){
			@Override
			protected Void doInBackground(Void... params) {
				int mItem = mThreadCount.incrementAndGet();
				String httpResponse = null;
				try {
					long mTime = System.currentTimeMillis();
					URLConnection urlConnect = url.openConnection();
					urlConnect.setUseCaches(false);// no cache
					urlConnect.setDoInput(true);
					urlConnect.setDoOutput(false);
					urlConnect.setReadTimeout(mHttpConfig.readTimeOut);
					urlConnect.setConnectTimeout(mHttpConfig.connTimeOut);
					urlConnect.setRequestProperty("user-agent","Mozilla/5.0 (Windows NT 6.1; rv:2.0b11) Gecko/20100101 Firefox/4.0b11");
					// Asks for an uncompressed body, so the bytes counted are the bytes that came
					// over the wire.
					urlConnect.setRequestProperty("Accept-Encoding", "identity");
					if(!isStop.get())
						readHttpResponse(mItem,urlConnect,mTime);
				} catch (Exception e) {
					mLogger.error(httpResponse,e);
				}finally{
					if(!isStop.get())//未停止则继续运行线程
						requestUrl(url);
				}
				return null;
			}
		}.executeOnExecutor(AsyncTask.DUAL_THREAD_EXECUTOR);
	}
	/**
	 * 监听刷新显示进度
	 */
	private void listenerProgress(final HttpResult httpResult) {
		isStop.set(false);
		new AsyncTask<Void, Object, Void>() {
			protected Void doInBackground(Void... arg0) {
				long mOldLength = mDownloadLength.get();
				// Each pass sleeps one second, and the delta is the number of bytes read since the
				// previous sample.
				for (int i = 0; i < mHttpConfig.time; i++) {
					SystemClock.sleep(1*1000);
					long mCurrentLength = mDownloadLength.get();
					long mOffsetLength = mCurrentLength - mOldLength;
					mOldLength = mCurrentLength;
					// With the defaults time=15 and startCalculateTime=5, samples 5 to 14 are
					// summed, which is ten seconds.
					if(i >= mHttpConfig.startCalculateTime){
						httpResult.sumDownloadLength = httpResult.sumDownloadLength + mOffsetLength;
					}
					HttpHandler.this.publishProgress(PROGRESS_UPDATE_LOAD, mOffsetLength);
				}
				isStop.set(true);
				// The average is bytes per second over the counted seconds, for example sum/10
				// with the defaults. time must be greater than startCalculateTime.
				httpResult.avgDownloadLength = httpResult.sumDownloadLength / (mHttpConfig.time - mHttpConfig.startCalculateTime);
				synchronized (mLock){
					mLock.notifyAll();
				}
				SystemClock.sleep(1*1000);
				HttpHandler.this.publishProgress(PROGRESS_UPDATE_SUCCESS, httpResult);
				return null;
			}
		}.executeOnExecutor(AsyncTask.DUAL_THREAD_EXECUTOR);
	}

	private URL checkURL(String address) throws ProtocolException, MalformedURLException {
		URL mUrl = new URL(address);
		// Only the http scheme is accepted, in any letter case; https is rejected with
		// ProtocolException.
		if (mUrl == null || !mUrl.getProtocol().toUpperCase(Locale.getDefault()).equals("HTTP")) {
			throw new ProtocolException("测试地址验证失败");
		}
		return mUrl;
	}

	/**
	 * 读取返回信息
	 * @param item 
	 * 
	 * @param urlConn
	 * @param time
	 * 
	 * @throws IOException
	 */
	private void readHttpResponse(int item,URLConnection urlConn, long time) throws IOException {
		byte[] buffer  = new byte[4096];
		InputStream mInputStream = urlConn.getInputStream();
		try {
			int readBytes = 0;
			while((readBytes = mInputStream.read(buffer)) != -1){
				// isStop is checked after each read of up to 4096 bytes, so the chunk read after
				// the stop is not counted.
				if(isStop.get())
					break;
				mDownloadLength.addAndGet(readBytes);
			}
		} finally {
			if(mInputStream != null)
				try {
					mInputStream.close();
				} catch (Exception e) {
					mLogger.error("", e);
				}
		}
	}
	/****
	 * 获取总接收流量
	 */
	public long getTotalRxBytes() {
		// Received bytes for the app's UID, or 0 when the platform does not support per-UID stats.
		return TrafficStats.getUidRxBytes(BaseApp.getUID()) == TrafficStats.UNSUPPORTED ? 0 : (TrafficStats.getUidRxBytes(BaseApp.getUID()));
	}
	/**
	 * Builds one line per header, like "Content-Type: text/html \n", with each value followed by a
	 * space.
	 */
	protected static String constructHeaderFromUrlConn(URLConnection connection) {
		StringBuilder result = new StringBuilder();
		Map<String, List<String>> headers = connection.getHeaderFields();
		if (headers != null) {
			Set<Map.Entry<String, List<String>>> entrySet = headers.entrySet();
			for (Map.Entry<String, List<String>> entry : entrySet) {
				String headerName = entry.getKey();
				result.append(headerName + ": "); // $NON-NLS-1$

				List<String> headerValues = entry.getValue();
				for (String value : headerValues) {
					result.append(value + " "); // $NON-NLS-1$
				}
				result.append("\n"); // $NON-NLS-1$
			}
			return result.toString();
		}
		return result.toString();
	}
	/**
	 * listAddress stays null with the no-argument constructor and must be set to a non-empty list
	 * of http URLs before a run.
	 */
	public static class HttpConfig{
		/**
		 * 测试时间  param:Second
		 */
		public int time = 15;
		/**
		 * 从第几秒开射统计数据
		 */
		public int startCalculateTime  =  5;  

		/**
		 * 线程数 默认5个线程
		 */
		public int threadCount  = 5; 
		/**
		 * 超时时间
		 */
		public int connTimeOut = 15 * 1000; 
		/**
		 * 读取时间
		 */
		public int readTimeOut = 15 * 1000; 
		/**
		 * 测试的地址 
		 */
		public String address = null;
		/**
		 * 测试地址数组
		 */
		public List<String> listAddress;
		public HttpConfig(){

		}
		public HttpConfig(String address,List<String> listAddress){
			this.address = address;
			this.listAddress = listAddress;
		}
	}

	public interface OnConnectionCallBack{
		public void onConnection(long time);
	}
}
