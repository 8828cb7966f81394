// Stand-in for ShareSDK's ShareContentCustomizeCallback (share SDK, not served by any registry).
// Here: OnekeyShare calls it for the platform picked, before the share completes.
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {

	void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
