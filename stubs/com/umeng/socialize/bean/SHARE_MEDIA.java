// Stand-in for Umeng share's SHARE_MEDIA (share SDK, not served by any registry). Here: the
// platforms the share dialog offers.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE, SINA
}
