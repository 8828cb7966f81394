// Stand-in for Umeng share's ShareAction (share SDK, not served by any registry). Here: there is no
// platform app to hand the share to, so share() completes at once: it logs what is shared and
// reports onStart(platform) then onResult(platform) to the callback, on the main thread.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {

	private final Activity activity;
	private SHARE_MEDIA platform;
	private UMWeb web;
	private UMShareListener callback;

	public ShareAction(Activity activity) {
		this.activity = activity;
	}

	public ShareAction setPlatform(SHARE_MEDIA platform) {
		this.platform = platform;
		return this;
	}

	public ShareAction withMedia(UMWeb web) {
		this.web = web;
		return this;
	}

	public ShareAction setCallback(UMShareListener callback) {
		this.callback = callback;
		return this;
	}

	public void share() {
		Log.i("ShareAction", activity.getClass().getSimpleName() + " shares to " + platform + ": " + web);
		final SHARE_MEDIA target = platform;
		final UMShareListener listener = callback;
		if (listener == null) {
			return;
		}
		Handler main = new Handler(Looper.getMainLooper());
		main.post(new Runnable() {
			@Override
			public void run() {
				listener.onStart(target);
			}
		});
		main.post(new Runnable() {
			@Override
			public void run() {
				listener.onResult(target);
			}
		});
	}
}
