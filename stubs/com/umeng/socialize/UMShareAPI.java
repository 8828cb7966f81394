// Stand-in for Umeng share's UMShareAPI (share SDK, not served by any registry). Here: the one
// instance for the application; nothing else to set up.
package com.umeng.socialize;

import android.content.Context;

public class UMShareAPI {

	private static UMShareAPI instance;

	private final Context context;

	private UMShareAPI(Context context) {
		this.context = context;
	}

	public static synchronized UMShareAPI get(Context context) {
		if (instance == null) {
			instance = new UMShareAPI(context.getApplicationContext() != null ? context.getApplicationContext() : context);
		}
		return instance;
	}
}
