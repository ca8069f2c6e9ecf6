/*
 * No-op hooks for handler lifecycle events; subclasses override only the events they need.
 */
package com.meltara.zhwj.net;

public abstract class AbstractHandlerCallBack<T> {
	public void onStart() {
	}

	public void onSuccess(T t) {
	}

	public void onFailure(java.lang.Throwable t) {
	}
	
	public void onCancel(){
		
	}

	public void onComplete(){
		
	}
	
	public void onLoad(Object ... obj){
		
	}
}
