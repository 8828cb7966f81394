// Stand-in for ShareSDK's TencentWeibo platform (share SDK, not served by any registry). Here: the share
// target "腾讯微博", known by NAME.
package cn.sharesdk.tencent.weibo;

import cn.sharesdk.framework.Platform;

public class TencentWeibo extends Platform {

	public static final String NAME = "TencentWeibo";

	public TencentWeibo() {
		super(NAME);
	}
}
