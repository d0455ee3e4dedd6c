package com.quavovik.coachcar.onkeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import java.util.HashMap;

/**
 * 一键分享：保存要分享的内容，show 时通过 setPlatform 指定的平台分享出去。
 */
public class OnekeyShare {
	private final HashMap<String, Object> content = new HashMap<String, Object>();
	private String platform;

	/** Authorize on the web rather than through the platform's own app. */
	public void disableSSOWhenAuthorize() {
		content.put("disableSSO", true);
	}

	/** Icon and text of the notification shown while sharing. */
	public void setNotification(int icon, String title) {
		content.put("notificationIcon", icon);
		content.put("notificationTitle", title);
	}

	public void setTitle(String title) {
		content.put("title", title);
	}

	public void setTitleUrl(String titleUrl) {
		content.put("titleUrl", titleUrl);
	}

	public void setText(String text) {
		content.put("text", text);
	}

	public void setImageUrl(String imageUrl) {
		content.put("imageUrl", imageUrl);
	}

	public void setUrl(String url) {
		content.put("url", url);
	}

	public void setSite(String site) {
		content.put("site", site);
	}

	public void setSiteUrl(String siteUrl) {
		content.put("siteUrl", siteUrl);
	}

	/** The platform's NAME, for example Wechat.NAME. */
	public void setPlatform(String platform) {
		this.platform = platform;
	}

	/** A context that is a PlatformActionListener hears how the share ends. */
	public void show(Context context) {
		Platform p = ShareSDK.getPlatform(platform);
		if (context instanceof PlatformActionListener)
			p.setPlatformActionListener((PlatformActionListener) context);
		p.share(content);
	}
}
