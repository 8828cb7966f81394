// Stand-in for JPush's BasicPushNotificationBuilder (push service SDK, not served by any registry).
// Here: holds the look of push notifications (icon, flags, defaults) that the app sets; no push
// arrives in this build, so nothing is ever drawn from it.
package cn.jpush.android.api;

import android.content.Context;

public class BasicPushNotificationBuilder {

	public int statusBarDrawable;
	public int notificationFlags;
	public int notificationDefaults;

	public BasicPushNotificationBuilder(Context context) {
	}
}
