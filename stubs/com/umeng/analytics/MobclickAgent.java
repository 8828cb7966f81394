// Stand-in for Umeng's MobclickAgent (analytics SDK; see UMConfigure). Here: times how long each
// screen stays resumed and writes that to the log; nothing is sent anywhere.
package com.umeng.analytics;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class MobclickAgent {

	private static final Map<String, Long> resumedAt = new HashMap<String, Long>();

	private MobclickAgent() {
	}

	public static synchronized void onResume(Context context) {
		resumedAt.put(context.getClass().getName(), SystemClock.elapsedRealtime());
	}

	public static synchronized void onPause(Context context) {
		String page = context.getClass().getName();
		Long start = resumedAt.remove(page);
		if (start != null) {
			Log.i("MobclickAgent", page + " shown " + (SystemClock.elapsedRealtime() - start) + " ms");
		}
	}
}
