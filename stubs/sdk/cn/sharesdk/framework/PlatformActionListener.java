// Stand-in for ShareSDK's PlatformActionListener: hears how a share through a Platform ended.
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
	void onCancel(Platform platform, int action);

	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onError(Platform platform, int action, Throwable t);
}
