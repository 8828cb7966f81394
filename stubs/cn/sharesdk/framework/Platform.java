// Stand-in for ShareSDK's Platform (share SDK, not served by any registry). Here: a share target
// known by its name; toString() is the name, so a Platform put in a JSON body reads as its name.
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {

	private final String name;

	public Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}

	/** What is shared to a platform, by key (title, text, url, imagePath, ...). */
	public static class ShareParams {

		private final HashMap<String, Object> params;

		public ShareParams(HashMap<String, Object> params) {
			this.params = new HashMap<String, Object>(params);
		}

		public void setTitle(String title) {
			params.put("title", title);
		}

		@Override
		public String toString() {
			return params.toString();
		}
	}
}
