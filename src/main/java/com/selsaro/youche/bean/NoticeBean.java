/*
 * Plain holder for one stored notice, with message text, time and link as strings filled through
 * its setters.
 */
package com.selsaro.youche.bean;

import java.io.Serializable;

/**
 * 消息: one notice as MyNoticeDao stores it.
 */
public class NoticeBean implements Serializable {

	private String message;
	private String time;
	private String url;

	public String getMessage() {
		return message;
	}

	/**
	 * No setter checks its value, so null is stored as given.
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String toString() {
		return "NoticeBean [message=" + message + ", time=" + time + ", url=" + url + "]";
	}
}
