/*
 * Holds shared string keys. The IT_ and SP_ groups reuse identical strings for lanId, userId and
 * userName, so changing a constant in one group leaves the other group's key unchanged.
 */
package com.meltara.zhwj.core.util;

public class Constant {
	
	public static final String SHAREDP_NAME = "bbuswd";
	
	public static final String IT_LAN_ID = "lanId";
	public static final String IT_USER_ID = "userId";
	public static final String IT_USER_NAME = "userName";
	public static final String IT_USER_PASSWORD = "userPwd";
	public static final String IT_IS_REGISTER = "isRegister";
	
	public static final String SP_LAN_ID = "lanId";
	public static final String SP_ROUTER_MAC = "routerMac";
	public static final String SP_USER_ID = "userId";
	public static final String SP_USER_NAME = "userName";
	public static final String SP_CLIENT_SECRET = "clientSecret";

}
