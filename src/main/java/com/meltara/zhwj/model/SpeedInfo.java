/*
 * Carries a speedup state, its rate, time used and left, and any reserved speedup or reset with
 * its time, as a serializable value.
 */
package com.meltara.zhwj.model;

import java.io.Serializable;

public class SpeedInfo implements Serializable {
	
	private static final long serialVersionUID = 2412098855826488956L;
	
	/**
	 * Known values for speedupStatus, which is a plain String and is never checked against these
	 * constants here.
	 */
	public static final String MAINTAINING = "MAINTAINING";
	public static final String APPLYING = "APPLYING";
	public static final String APPLY_OK = "APPLY_OK";
	public static final String APPLY_FAIL = "APPLY_FAIL";
	public static final String RESETTING = "RESETTING";
	public static final String RESET_OK = "RESET_OK";
	public static final String RESET_FAIL = "RESET_FAIL";

	public String speedupStatus;
	
	public int speedupType;
	
	public long rate;
	
	public int reservedSpeedup;
	
	public long reservedSpeedupTime;
	
	public long reservedSpeedupRate;
	
	public int reservedReset;
	
	public long reservedResetTime;
	
	public long timeLeft;
	
	public long timeUsed;
	
	public long serverTime;
	
	
	/**
	 * serverTime is left out of this text.
	 */
	@Override
	public String toString() {
		return "SpeedInfo [speedupStatus=" + speedupStatus + ", speedupType="
				+ speedupType + ", rate=" + rate + ", reservedSpeedup="
				+ reservedSpeedup + ", reservedSpeedupTime="
				+ reservedSpeedupTime + ", reservedSpeedupRate="
				+ reservedSpeedupRate + ", reservedReset=" + reservedReset
				+ ", reservedResetTime=" + reservedResetTime + ", timeLeft="
				+ timeLeft + ", timeUsed=" + timeUsed + "]";
	}

}
