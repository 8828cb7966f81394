// Stand-in for the text request body used with xUtils 2's RequestParams.setBodyEntity
// (com.lidroid.xutils, not served by any registry; Apache HttpCore is not on this class path).
// Here: the body text encoded in the given charset, with its content type.
package com.lidroid.xutils.http.client.entity;

import java.io.UnsupportedEncodingException;

public class StringEntity {

	private final byte[] content;
	private String contentType;

	/** Text in the given charset; content type "text/plain; charset=..." until setContentType. */
	public StringEntity(String text, String charset) throws UnsupportedEncodingException {
		this.content = text.getBytes(charset);
		this.contentType = "text/plain; charset=" + charset;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getContentType() {
		return contentType;
	}

	public byte[] getContent() {
		return content;
	}
}
