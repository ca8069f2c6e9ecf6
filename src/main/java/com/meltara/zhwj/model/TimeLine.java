/*
 * Pairs an onLine and an offLine string; no parsing is done.
 */
package com.meltara.zhwj.model;

public class TimeLine {
	
	public String onLine;
	
	public String offLine;

}
