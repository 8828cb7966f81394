// Stand-in for ShareSDK's WechatFavorite platform (share SDK, not served by any registry). Here: the share
// target "微信收藏", known by NAME.
package cn.sharesdk.wechat.favorite;

import cn.sharesdk.framework.Platform;

public class WechatFavorite extends Platform {

	public static final String NAME = "WechatFavorite";

	public WechatFavorite() {
		super(NAME);
	}
}
