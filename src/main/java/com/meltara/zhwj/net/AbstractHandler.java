/*
 * Base for background tasks that report every lifecycle event through publishProgress rather than
 * return values. A subclass publishes one PROGRESS_UPDATE_* code as the first value, followed by
 * its payload. onProgressUpdate decodes that code and calls the matching AbstractHandlerCallBack
 * hook. T is the type of the success payload.
 */
package com.meltara.zhwj.net;

import com.meltara.zhwj.core.task.AsyncTask;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractHandler<T>  extends AsyncTask<Object, Object, Object>  {
	public static final int PROGRESS_UPDATE_START = 1001;
	public static final int PROGRESS_UPDATE_FAILURE = 1002;
	public static final int PROGRESS_UPDATE_SUCCESS = 1003;
	public static final int PROGRESS_UPDATE_CANCEL = 1004;
	public static final int PROGRESS_UPDATE_COMPLETE = 1005;
	public static final int PROGRESS_UPDATE_LOAD = 1006;
	public AbstractHandler(AbstractHandlerCallBack<T> callBack){
		mHandlerCallBack = callBack;
	} 
	private AbstractHandlerCallBack<T> mHandlerCallBack;
	public AbstractHandlerCallBack<T> getCallBack(){
		return mHandlerCallBack;
	}
	@Override
	protected void onProgressUpdate(Object... values) {
        if(mHandlerCallBack!=null) {
            // The code goes through String.valueOf, so both an Integer and a numeric string work,
            // while a non-numeric value throws NumberFormatException. Codes not listed below call
            // no hook.
            int mProgressValue = Integer.valueOf(String.valueOf(values[0]));
            switch (mProgressValue) {
                case PROGRESS_UPDATE_START:
                    mHandlerCallBack.onStart();
                    break;
                case PROGRESS_UPDATE_FAILURE:
                    mHandlerCallBack.onFailure((Throwable) values[1]);
                    break;
                case PROGRESS_UPDATE_SUCCESS:
                    // The cast to T is unchecked, so a payload of the wrong type fails only where
                    // the callback uses it.
                    mHandlerCallBack.onSuccess((T) values[1]);
                    break;
                case PROGRESS_UPDATE_CANCEL:
                    mHandlerCallBack.onCancel();
                    break;
                case PROGRESS_UPDATE_COMPLETE:
                    mHandlerCallBack.onComplete();
                    break;
                case PROGRESS_UPDATE_LOAD:
                    List<Object> mListObj = new ArrayList<Object>();
                    // Drops the code at index 0: publishProgress(1006, 512L) becomes onLoad(512L).
                    for (int i = 1; i < values.length; i++) {
                        mListObj.add(values[i]);
                    }
                    mHandlerCallBack.onLoad(mListObj.toArray());
                    break;
            }
            // The superclass is notified only when a callback is set.
            super.onProgressUpdate(values);
        }
	}
}
