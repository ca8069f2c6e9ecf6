/*
 * Serializable value describing a package by minutes, price, name and description.
 */
package com.meltara.zhwj.model;

import java.io.Serializable;

public class TimePackage implements Serializable {
	
	private static final long serialVersionUID = 7690890024958753061L;

	public long mins;
	
	public float price;
	
	public String name;
	
	public String describe;

}
