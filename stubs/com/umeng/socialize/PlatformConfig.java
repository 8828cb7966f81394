// Stand-in for Umeng share's PlatformConfig (share SDK, not served by any registry). Here: keeps
// the app ids and keys set for each platform; no platform is ever contacted.
package com.umeng.socialize;

import java.util.HashMap;
import java.util.Map;

public class PlatformConfig {

	private static final Map<String, String[]> configs = new HashMap<String, String[]>();

	private PlatformConfig() {
	}

	public static void setWeixin(String appId, String appSecret) {
		configs.put("WEIXIN", new String[] { appId, appSecret });
	}

	public static void setQQZone(String appId, String appKey) {
		configs.put("QQ", new String[] { appId, appKey });
	}

	public static void setSinaWeibo(String appKey, String appSecret, String redirectUrl) {
		configs.put("SINA", new String[] { appKey, appSecret, redirectUrl });
	}
}
