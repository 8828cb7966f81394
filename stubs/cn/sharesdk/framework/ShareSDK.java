// Stand-in for ShareSDK's ShareSDK (share SDK, not served by any registry). Here: keeps the app
// key; there is no share service to start.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	private static String appKey;

	private ShareSDK() {
	}

	public static void initSDK(Context context, String key) {
		appKey = key;
	}
}
