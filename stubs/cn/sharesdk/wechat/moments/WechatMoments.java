/*
 * Stand-in for ShareSDK's WeChat Moments platform (see cn.sharesdk.framework.ShareSDK in this
 * folder): it needs the WeChat app on the device.
 */
package cn.sharesdk.wechat.moments;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {

	public static final String NAME = "WechatMoments";

	public WechatMoments(Context context) {
		super(context);
	}

	@Override
	protected String getClientPackage() {
		return "com.tencent.mm";
	}
}
