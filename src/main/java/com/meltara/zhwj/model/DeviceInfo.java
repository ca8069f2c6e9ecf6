/*
 * Serializable value holding one device's name, mac, traffic figures, block and QoS settings and
 * online flag; it has no behavior.
 */
package com.meltara.zhwj.model;

import java.io.Serializable;

public class DeviceInfo implements Serializable {
	
	private static final long serialVersionUID = -3122724757847259779L;
	
	public String name;
	
	public String mac;
	
	public float traffic;
	
	public boolean rpt;
	
	public long time;
	
	public int isBlock;
	
	public String type;
	
	public int qosStatus;
	
	public long comId;
	
	public long qosUp;
	
	public long qosDown;
	
	public int onLine;
	
	public long lastTraffic;

}
