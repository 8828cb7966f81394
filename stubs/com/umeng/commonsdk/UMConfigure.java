// Stand-in for Umeng's UMConfigure (analytics SDK; the served build fails bytecode verification on
// the JVM). Here: keeps the app key, channel and device type it is given; nothing is sent anywhere.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {

	public static final int DEVICE_TYPE_PHONE = 1;

	private static String appKey;
	private static String channel;
	private static int deviceType;

	private UMConfigure() {
	}

	public static void init(Context context, String appkey, String channelName, int type, String pushSecret) {
		appKey = appkey;
		channel = channelName;
		deviceType = type;
		Log.i("UMConfigure", "init channel " + channel + ", device type " + deviceType);
	}
}
