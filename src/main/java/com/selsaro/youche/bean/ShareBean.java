/*
 * Holds the text, link and image address for sharing, as read from the getShareDesc reply; every
 * field is a string with no setter.
 */
package com.selsaro.youche.bean;

import java.io.Serializable;

/**
 * 分享内容: the getShareDesc reply body.
 */
public class ShareBean implements Serializable {

	private String shareTitle;
	private String shareDesc;
	private String shareUrl;
	/**
	 * 分享图片地址
	 */
	private String shareImage;

	/**
	 * Each getter returns null when the reply lacked that key.
	 */
	public String getShareTitle() {
		return shareTitle;
	}

	public String getShareDesc() {
		return shareDesc;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public String getShareImage() {
		return shareImage;
	}

	@Override
	public String toString() {
		return "ShareBean [shareTitle=" + shareTitle + ", shareDesc=" + shareDesc
				+ ", shareUrl=" + shareUrl + ", shareImage=" + shareImage + "]";
	}
}
