// Stand-in for ShareSDK's Platform (a social app to share through). As on a phone where no social
// app is installed, every share ends with onError.
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {
	public static final int ACTION_SHARE = 9;

	private final String name;
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** The content (title, text, url, ...) goes nowhere: no app takes it. */
	public void share(HashMap<String, Object> content) {
		if (listener != null)
			listener.onError(this, ACTION_SHARE, new IllegalStateException(name + " is not installed"));
	}
}
