// Stand-in for ShareSDK's WechatMoments platform (share SDK, not served by any registry). Here: the share
// target "微信朋友圈", known by NAME.
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {

	public static final String NAME = "WechatMoments";

	public WechatMoments() {
		super(NAME);
	}
}
