/*
 * Application subclass that stores itself in a static field when it is created and then, in init,
 * starts the push, map, analytics and sharing SDKs. Static accessors expose that instance as a
 * Context, keep a list of open activities, and serve app-init data loaded lazily from shared
 * preferences. getContext and getInstance return null until onCreate has run.
 */
package com.selsaro.youche;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.support.multidex.MultiDexApplication;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.selsaro.youche.data.beans.AppInitEntity;
import com.selsaro.youche.data.preference.SPUtil;
import com.selsaro.youche.util.UrcarUtil;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;

import java.util.LinkedList;
import java.util.List;

public class UrcarApp extends MultiDexApplication {
	private static UrcarApp app;

	public static LatLng location;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before init, so any static accessor reached during init already returns this
		// instance.
		app = this;
		init();
	}

	private void init() {
		JPushInterface.setDebugMode(true);
		// The notification builder is set and the registration ID is read only after this init
		// call.
		JPushInterface.init(this);
		BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(
				this);
		builder.statusBarDrawable = R.mipmap.ic_launcher;
		// Standard Android flags: tapping removes the notification, and the notification light is
		// used.
		builder.notificationFlags = Notification.FLAG_AUTO_CANCEL
				| Notification.FLAG_SHOW_LIGHTS;
		builder.notificationDefaults = Notification.DEFAULT_SOUND
				| Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
		JPushInterface.setDefaultPushNotificationBuilder(builder);

		// Read once, right after init, so the value stored under "pushtoken" is whatever JPush
		// reports at that moment. Later changes are not written here.
		SPUtil.setString("pushtoken", JPushInterface.getRegistrationID(this));

		// The map SDK is given the application context, not this object's own context.
		SDKInitializer.initialize(getApplicationContext());

		UMConfigure.init(this, "YOUR_UMENG_APPKEY", "Umeng", UMConfigure.DEVICE_TYPE_PHONE, null);

		// 微信 appid appsecret
		PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
		// QQ和Qzone appid appkey
		PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");

		PlatformConfig.setSinaWeibo("YOUR_WEIBO_APP_KEY", "YOUR_WEIBO_APP_SECRET", "http://sns.whalecloud.com");

		UMShareAPI.get(this);
	}

	public static Context getContext() {
		return app;
	}

	/**
	 * The running application, for the old screens that need its context (SPUtils, ToastUtil).
	 */
	public static UrcarApp getInstance() {
		return app;
	}

	/**
	 * The old generation's open activities, in the order they were created. Each adds itself in
	 * onCreate and removes itself in onDestroy.
	 */
	private static final List<Activity> activities = new LinkedList<Activity>();

	public static void addActivity(Activity activity) {
		// The contains check keeps each activity in the list at most once, so a repeated add has
		// no effect.
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	public static void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	private static AppInitEntity appInitEntity;

	public static AppInitEntity getAppInitData() {
		// Loads from shared preferences only while the cache is empty. A null load leaves it
		// empty, so this returns null and the next call tries again.
		if(appInitEntity == null) {
			AppInitEntity tempInitEntity = UrcarUtil.getInitDataFromSp();
			if(tempInitEntity != null) {
				appInitEntity = tempInitEntity;
			}
		}

		return appInitEntity;
	}

}
