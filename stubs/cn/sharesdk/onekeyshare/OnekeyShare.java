// Stand-in for ShareSDK's OnekeyShare (share SDK, not served by any registry). Here: show() opens
// a plain AlertDialog listing the platforms not hidden. Picking one runs the customize callback for
// it and, as there is no platform app to hand the share to, reports onComplete(platform, 0, empty
// map) to the callback. Cancelling the dialog reports onCancel(null, 0): no platform was picked.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OnekeyShare {

	/** The platforms offered, in order, with the label the dialog shows. */
	private static final String[][] PLATFORMS = {
			{ "Wechat", "微信好友" },
			{ WechatMoments.NAME, "微信朋友圈" },
			{ "SinaWeibo", "新浪微博" },
			{ "QZone", "QQ空间" },
			{ QQ.NAME, "QQ" },
			{ TencentWeibo.NAME, "腾讯微博" },
			{ WechatFavorite.NAME, "微信收藏" },
	};

	private final Set<String> hidden = new HashSet<String>();
	private final HashMap<String, Object> params = new HashMap<String, Object>();
	private boolean ssoDisabled;
	private ShareContentCustomizeCallback customizeCallback;
	private PlatformActionListener callback;

	/**
	 * Only recorded here, and used for nothing but the wording of the share log line; in ShareSDK
	 * it makes authorization go through a web page instead of the platform's own client app.
	 */
	public void disableSSOWhenAuthorize() {
		ssoDisabled = true;
	}

	public void addHiddenPlatform(String name) {
		hidden.add(name);
	}

	public void setText(String text) {
		params.put("text", text);
	}

	public void setTitle(String title) {
		params.put("title", title);
	}

	public void setTitleUrl(String titleUrl) {
		params.put("titleUrl", titleUrl);
	}

	public void setImagePath(String imagePath) {
		params.put("imagePath", imagePath);
	}

	public void setUrl(String url) {
		params.put("url", url);
	}

	public void setSite(String site) {
		params.put("site", site);
	}

	public void setSiteUrl(String siteUrl) {
		params.put("siteUrl", siteUrl);
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback customizeCallback) {
		this.customizeCallback = customizeCallback;
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void show(Context context) {
		final List<Platform> shown = new ArrayList<Platform>();
		List<String> labels = new ArrayList<String>();
		for (String[] platform : PLATFORMS) {
			if (!hidden.contains(platform[0])) {
				shown.add(newPlatform(platform[0]));
				labels.add(platform[1]);
			}
		}
		new AlertDialog.Builder(context)
				.setTitle("分享到")
				.setItems(labels.toArray(new String[0]), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						share(shown.get(which));
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (callback != null) {
							callback.onCancel(null, 0);
						}
					}
				})
				.show();
	}

	private static Platform newPlatform(String name) {
		if (WechatMoments.NAME.equals(name)) {
			return new WechatMoments();
		} else if (QQ.NAME.equals(name)) {
			return new QQ();
		} else if (TencentWeibo.NAME.equals(name)) {
			return new TencentWeibo();
		} else if (WechatFavorite.NAME.equals(name)) {
			return new WechatFavorite();
		}
		return new Platform(name);
	}

	private void share(Platform platform) {
		Platform.ShareParams shareParams = new Platform.ShareParams(params);
		if (customizeCallback != null) {
			customizeCallback.onShare(platform, shareParams);
		}
		// Only logged, never sent anywhere: the text, url, image path and the rest reach no
		// platform app or service in this stub, unlike ShareSDK, which hands the share to the
		// chosen platform.
		Log.i("OnekeyShare", "share to " + platform.getName() + (ssoDisabled ? " (no SSO): " : ": ") + shareParams);
		if (callback != null) {
			callback.onComplete(platform, 0, new HashMap<String, Object>());
		}
	}
}
