// Stand-in for ShareSDK's QQ platform (share SDK, not served by any registry). Here: the share
// target "QQ", known by NAME.
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {

	public static final String NAME = "QQ";

	public QQ() {
		super(NAME);
	}
}
