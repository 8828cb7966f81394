// Stand-in for ShareSDK's PlatformActionListener (share SDK, not served by any registry). Here:
// what OnekeyShare reports the outcome of a share to.
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onError(Platform platform, int action, Throwable t);

	void onCancel(Platform platform, int action);
}
