/*
 * Stand-in for ShareSDK (a sign-in and share service that no registry serves). It only lets the
 * app's login and share code run: platforms authorize and share locally, nothing is sent.
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;

public class ShareSDK {

	private static final HashMap<String, Platform> platforms = new HashMap<String, Platform>();

	/**
	 * Registers only these three platforms; ShareSDK sets up those its configuration lists.
	 */
	public static void initSDK(Context context) {
		platforms.clear();
		platforms.put(Wechat.NAME, new Wechat(context));
		platforms.put(WechatMoments.NAME, new WechatMoments(context));
		platforms.put(QZone.NAME, new QZone(context));
	}

	public static Platform getPlatform(String name) {
		return platforms.get(name);
	}
}
